/*
 * Loads three text files from the working directory into static lookup maps, then opens a Swing
 * window whose keyword field drives a live search over them. The two CSV files map a key to one or
 * more readable names with a detail column. In client.srg, lines tagged CL, FD and MD build
 * per-class records keyed by the left-side class path, with field and method names resolved
 * through the CSV maps. Loading finishes in main before the dialog is built, and after the window
 * opens each edit of txtKeyword reruns search and fills txtResult.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.swixml.SwingEngine;

public class mainDlg {
	/***
	 * classの情報
	 */
	private static class classInfo{
		/** 名前 */
		public String name	= null;
		/** フィールド */
		public final Map<String, String> field		= new HashMap<String, String>();
		/** メソッド */
		public final Map<String, List<String[]>> method	= new HashMap<String, List<String[]>>();
	}
	
	/**
	 * Keyed by the class path taken from the left side of CL, FD and MD lines.
	 */
	private static final Map<String, classInfo> mapClass	= new HashMap<String, classInfo>();
	/** key: s⇔t を辞書の後者(t)で置き換えるためのもの */
	private static final Map<String, List<String[]>> mapField	= new HashMap<String, List<String[]>>();
	/**
	 * Same shape as mapField, filled from methods.csv and consulted only for MD lines.
	 */
	private static final Map<String, List<String[]>> mapMethod	= new HashMap<String, List<String[]>>();
	
	/**
	 * メイン
	 * @param args
	 */
	public static void main(String[] args) {
		// 読み込み
		File dir	= new File(".");
		File file	= new File(dir, "fields.csv");
		BufferedReader br	= null;
		try {
			br = new BufferedReader(new FileReader(file));
			while(true) {
				String s	= br.readLine();
				if(null == s)	break;
				s	= s.trim();
				if(s.isEmpty() || 'f' != s.charAt(0))	continue;
				// The limit of 4 keeps any further commas inside the last column, e.g.
				// "k,n,x,d1,d2" gives detail "d1,d2"; the third column is read but never stored.
				String[] parts	= s.split(",", 4);
				if(!mapField.containsKey(parts[0]))
					mapField.put(parts[0], new ArrayList<String[]>());
				// Rows with only three columns get an empty detail.
				String detail	= (4 <= parts.length)? parts[3] : "";
				mapField.get(parts[0]).add(new String[]{parts[1], detail});
			}
		} catch (IOException e) {
			// A missing or unreadable file leaves the map empty and loading goes on, so FD lines
			// then keep their right-side names.
			e.printStackTrace();
		} finally {
			if(null != br)	try { br.close(); } catch (IOException e1) { }
			// Reset so that, if opening the next file fails, the finally block there does not
			// close this reader a second time.
			br	= null;
		}
		
		file	= new File(dir, "methods.csv");
		try {
			br = new BufferedReader(new FileReader(file));
			while(true) {
				String s	= br.readLine();
				if(null == s)	break;
				s	= s.trim();
				if(s.isEmpty() || 'f' != s.charAt(0))	continue;
				String[] parts	= s.split(",", 4);
				if(!mapMethod.containsKey(parts[0]))
					mapMethod.put(parts[0], new ArrayList<String[]>());
				String detail	= (4 <= parts.length)? parts[3] : "";
				mapMethod.get(parts[0]).add(new String[]{parts[1], detail});
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(null != br)	try { br.close(); } catch (IOException e1) { }
			br	= null;
		}
		
		// client.srg の読み込み
		file	= new File(dir, "client.srg");
		try {
			br = new BufferedReader(new FileReader(file));
			while(true) {
				String s	= br.readLine();
				if(null == s)	break;
				s	= s.trim();
				if(0 >= s.length())	continue;
				// Lines without a ':' are skipped; the tag before it is compared ignoring case.
				String[] parts	= s.split(":");
				if(2 > parts.length)	continue;
				if("CL".equalsIgnoreCase(parts[0])) {
					// CL: 難読化クラス名 クラス名
					parts	= parts[1].trim().split(" ");
					// FD/MD 行が先に作った情報があれば、それに名前を付ける
					classInfo ci	= mapClass.containsKey(parts[0])? mapClass.get(parts[0]) : new classInfo();
					ci.name	= parts[1];
					mapClass.put(parts[0], ci);
				} else if("FD".equalsIgnoreCase(parts[0])) {
					// FD: 難読化クラス名/フィールド名 クラス名/フィールド名
					parts	= parts[1].trim().split(" ");
					// For "a/b/c d/e/f", classKey is "a/b" and fieldKey is "c", while the right
					// side gives fieldName "d/e" and lookup key "f".
					String[] parts2	= separateLast(parts[0], "/");
					String fieldKey	= parts2[1];
					String classKey	= parts2[0];
					String fieldName	= parts[1];
					parts2	= separateLast(fieldName, "/");
					fieldName	= parts2[0];
					List<String[]> list	= mapField.get(parts2[1]);
					// No CSV entry keeps the right-side name ("d/e/f"), several become an
					// alternative list ("d/e/(x or y)"), and exactly one takes that entry's name.
					if(null == list || list.isEmpty()) {
						fieldName	+= "/"+ parts2[1];
					} else if(1 != list.size()) {
						List<String> names = new ArrayList<String>();
						for(String[] i : list)	names.add(i[0]);
						parts2[0]	= "("+ join(names, " or ") +")";
						fieldName	+= "/" + parts2[0];
					} else {
						parts2	= list.get(0);
						fieldName	+= "/"+ parts2[0];
					}
					classInfo ci	= mapClass.get(classKey);
					if(null == ci) {
						// CL 行がまだ無いクラスは、対応先のクラス名で登録する
						ci	= new classInfo();
						// A later CL line for the same key overwrites this name, since the CL
						// branch reuses an existing record.
						ci.name	= separateLast(parts[1], "/")[0];
						mapClass.put(classKey, ci);
					}
					ci.field.put(fieldKey, fieldName);
				} else if("MD".equalsIgnoreCase(parts[0])) {
					// MD: 難読化クラス名/メソッド名 記述子 クラス名/メソッド名 記述子
					parts	= parts[1].trim().split(" ");
					// Tokens are left path, left descriptor, right path and right descriptor; only
					// the right descriptor (parts[3]) is stored.
					String[] parts2	= separateLast(parts[0], "/");	// 引数はnet/minecraft/client/Minecraft/b
					String methodKey	= parts2[1];
					String classKey	= parts2[0];
					classInfo ci	= mapClass.get(classKey);
					if(null == ci) {
						ci	= new classInfo();
						ci.name	= separateLast(parts[2], "/")[0];
						mapClass.put(classKey, ci);
					}
					String methodName	= parts[2];
					String[] parts3	= separateLast(methodName, "/");
					List<String[]> list	= mapMethod.get(parts3[1]);
					methodName	= parts3[0];
					if(null == list || list.isEmpty()) {
						methodName	+= "/"+ parts3[1];
					} else if(1 != list.size()) {
						List<String> names = new ArrayList<String>();
						for(String[] i : list)	names.add(i[0]);
						parts3[0]	= "("+ join(names, " or ") +")";
						methodName	+= "/" + parts3[0];
					} else {
						parts3	= list.get(0);
						methodName	+= "/"+ parts3[0];
					}
					if(! ci.method.containsKey(methodKey)) {
						ci.method.put(methodKey, new ArrayList<String[]>());
					}
					ci.method.get(methodKey).add(new String[]{methodName, parts[3]});
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(null != br)	try { br.close(); } catch (IOException e1) { }
			br	= null;
		}
		
		// mainDlgのインスタンス生成。
		new mainDlg();
	}
	
	
	/***
	 * classifiedName を with で分割する。<br>
	 * ex. value1/value2/value3 → value1/value2    value3
	 * @param classifiedName
	 * @return 行末を分割
	 */
	public static String[] separateLast(String classifiedName, String with) {
		// Splits at the last occurrence: "a/b/c" with "/" gives n = 3 and {"a/b", "c"}; adding
		// with.length() also handles multi-character separators.
		int n	= classifiedName.lastIndexOf(with);
		return new String[]{ classifiedName.substring(0, n), classifiedName.substring(n+with.length()) };
	}
	
	/***
	 * l の要素を with で連結する。
	 * @param l
	 * @param with
	 * @return 連結した文字列
	 */
	public static String join(List<String> l, String with) {
		// The separator goes only between elements, so [x, y] with " or " gives "x or y".
		if(null == l)	return null;
		if(l.isEmpty())	return "";
		StringBuilder sb	= new StringBuilder();
		for(int i=0; i<l.size(); i++) {
			if(1<=i)	sb.append(with);
			sb.append(l.get(i));
		}
		return sb.toString();
	}
	
	/***
	 * 文字列で検索する。
	 * @param keyword 複数語句可 半角スペースで分割されて扱われる
	 * @return 検索結果
	 */
	private static String search(String keyword) {
		StringBuilder sb	= new StringBuilder();
		Deque<String> reduce	= new LinkedList<String>();
		// The first space-separated token must equal a key exactly, case-sensitively; every
		// remaining token is a filter that must appear, ignoring case, in the readable text.
		Collections.addAll(reduce, keyword.trim().split(" "));
		keyword	= reduce.poll();
		// Blank input splits to a single empty token, so nothing is listed.
		if(0 >= keyword.length())	return "";
		for(Map.Entry<String, classInfo> e : mapClass.entrySet()) {
			int reduceHitCnt	= 0;
			if(e.getKey().equals(keyword)) {
				// Empty tokens, such as those left by double spaces, count as hits, so they never
				// exclude a result.
				for(String s : reduce) {
					if(0 >= s.length()) {
						++ reduceHitCnt; continue;
					}
					if(e.getValue().name.toLowerCase().indexOf(s.toLowerCase()) >= 0) {
						++ reduceHitCnt;
					}
				}
			}
			// Filters are counted only when the class key matched, so a class is printed only on a
			// key match with every filter satisfied.
			if(e.getKey().equals(keyword) && reduceHitCnt >= reduce.size()) {
				sb.append("class: "+ e.getValue().name).append('\n');
			}
			for(Map.Entry<String, String> field : e.getValue().field.entrySet()) {
				if(! field.getKey().equals(keyword))	continue;
				reduceHitCnt	= 0;
				for(String s : reduce) {
					if(0 >= s.length()) {
						++ reduceHitCnt; continue;
					}
					if(field.getValue().toLowerCase().indexOf(s.toLowerCase()) >= 0) {
						++ reduceHitCnt;
					}
				}
				if(reduceHitCnt >= reduce.size()) {
					sb.append("field: "+ field.getValue()).append('\n');
				}
			}
			for(Map.Entry<String, List<String[]>> m : e.getValue().method.entrySet()) {
				if(! m.getKey().equals(keyword))	continue;
				for(String[] info : m.getValue()) {
					reduceHitCnt	= 0;
					for(String s : reduce) {
						if(0 >= s.length()) {
							++ reduceHitCnt; continue;
						}
						if(info[0].toLowerCase().indexOf(s.toLowerCase()) >= 0) {
							// continue keeps a filter found in both the name and the descriptor
							// from being counted twice.
							++ reduceHitCnt; continue;
						}
						if(info[1].toLowerCase().indexOf(s.toLowerCase()) >= 0) {
							++ reduceHitCnt; continue;
						}
					}
					if(reduceHitCnt >= reduce.size()) {
						sb.append("method: "+ info[0] +' '+ info[1]).append('\n');
					}
				}
			}
		}
		// Lines appear in HashMap iteration order, which is unspecified.
		return sb.toString();
	}
	
	
	private JFrame mainFrm	= null;
	/**
	 * Never assigned in this class; the layout that SwingEngine renders from dlg.xml must supply
	 * these before the window opens.
	 */
	public JTextField txtKeyword	= null;
	public JTextArea txtResult	= null;
	
	/** コンストラクタ */
	private mainDlg() {
		SwingEngine sw	= new SwingEngine(this);
		File f			= new File("./dlg.xml");
		try {
			mainFrm	= (JFrame)sw.render(f);
			// Registered before the frame is shown so that windowOpened is delivered.
			mainFrm.addWindowListener(dlgWindowAdapter);
			// Shows the frame on the event thread and blocks until that is done; any failure,
			// including a missing dlg.xml, is only printed.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					mainDlg.this.mainFrm.setVisible(true);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/***
	 * コンポーネントの初期化後に実行
	 */
	private final WindowAdapter		dlgWindowAdapter	= new WindowAdapter() {
		@Override
		public void windowOpened(WindowEvent e) {
			// The listener is attached here, once the window is open, instead of in the
			// constructor.
			mainDlg.this.txtKeyword.getDocument().addDocumentListener(mainDlg.this.txtKeywordListener);
			
			super.windowOpened(e);
		}
	};
	/***
	 *  (検索語句)入力が変化時に行う
	 */
	private final DocumentListener	txtKeywordListener	= new DocumentListener() {
		private void changeText() {
			String s	= search(mainDlg.this.txtKeyword.getText());
			mainDlg.this.txtResult.setText(s);
		}
		@Override public void removeUpdate(DocumentEvent e)		{ changeText(); }
		@Override public void insertUpdate(DocumentEvent e)		{ changeText(); }
		// Attribute-only changes leave the text unchanged, so they do not rerun the search.
		@Override public void changedUpdate(DocumentEvent e)	{ }
	};
	
}
