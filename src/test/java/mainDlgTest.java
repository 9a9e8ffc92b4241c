/*
 * Drives the mainDlg window as a black box. start launches it once. find walks every frame's
 * component tree to pick out the keyword field and the result area. type sets the keyword on the
 * event thread and reads the result back. Results are compared as sorted sets of lines, so line
 * order and repeated lines do not affect the assertions.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * mainDlg を起動し、stubs/ の見本で検索窓に入力して結果を読む。
 * surefire は dlg.xml と stubs/ の写しがある target/test-classes で実行する。
 */
public class mainDlgTest {
	/**
	 * Set by find during start and shared by every test; null until then.
	 */
	private static JTextField txtKeyword	= null;
	private static JTextArea txtResult	= null;
	
	@BeforeClass
	public static void start() throws Exception {
		mainDlg.main(new String[0]);
		// windowOpened で入力欄にリスナーが付くまで待つ
		SwingUtilities.invokeAndWait(new Runnable() { @Override public void run() { } });
		for(Frame f : Frame.getFrames())	find(f);
	}
	
	private static void find(Component c) {
		// If the window had several text fields or areas, the last one visited would win.
		if(c instanceof JTextField)	txtKeyword	= (JTextField)c;
		if(c instanceof JTextArea)	txtResult	= (JTextArea)c;
		if(c instanceof Container)	for(Component i : ((Container)c).getComponents())	find(i);
	}
	
	/** 入力欄に s を入れ、結果欄の行を返す */
	private static TreeSet<String> type(final String s) throws Exception {
		final AtomicReference<String> result	= new AtomicReference<String>();
		// Setting the text and reading the result happen in one event-thread task, so this sees
		// only updates the field's listener makes synchronously within setText.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				txtKeyword.setText(s);
				result.set(txtResult.getText());
			}
		});
		// An empty result must become an empty set, because "".split("\n") returns one empty
		// string and would give a set holding "".
		return lines(result.get().isEmpty()? new String[0] : result.get().split("\n"));
	}
	
	private static TreeSet<String> lines(String... l) {
		return new TreeSet<String>(Arrays.asList(l));
	}
	
	@Test
	public void listsClassFieldsAndMethodsOfKey() throws Exception {
		assertEquals(lines(
				"class: net/example/client/Game",
				"field: net/example/client/Game/running",
				"field: net/example/client/World/spawnX",
				"method: net/example/client/Game/setSpeed (I)V",
				"method: net/example/client/Game/loadWorld (Lnet/example/client/World;)Z"),
				type("a"));
	}
	
	@Test
	public void filterWordsMustAllMatchNameOrDescriptor() throws Exception {
		assertEquals(lines(
				"field: net/example/client/World/spawnX",
				"method: net/example/client/Game/loadWorld (Lnet/example/client/World;)Z"),
				type("a WORLD"));
		// Matching ignores case and collapses repeated spaces between words.
		assertEquals(type("a WORLD"), type("a  world"));
		assertEquals(lines("method: net/example/client/Game/loadWorld (Lnet/example/client/World;)Z"),
				type("a world load"));
		assertEquals(lines("method: net/example/client/Game/setSpeed (I)V"), type("a (i)"));
		assertEquals(lines(), type("a game nothing"));
	}
	
	@Test
	public void namesResolvedThroughCsv() throws Exception {
		assertEquals(lines(
				"class: net/example/client/World",
				"field: net/example/client/Game/(tickCount or ticksElapsed)",
				"method: net/example/client/World/tick ()V"),
				type("b"));
		assertEquals(lines("field: net/example/client/Game/field_3_c"), type("c"));
	}
	
	@Test
	public void memberLinesBeforeOrWithoutClassLine() throws Exception {
		assertEquals(lines(
				"class: net/example/client/Entity",
				"field: net/example/client/Chunk/field_5_d",
				"method: net/example/client/Entity/func_4_d ()V"),
				type("d"));
		assertEquals(lines("class: net/example/client/Chunk"), type("e chunk"));
	}
	
	@Test
	public void blankInputShowsNothing() throws Exception {
		// Filling the area first shows that blank input clears earlier results, rather than merely
		// leaving the area empty.
		type("a");
		assertEquals(lines(), type("   "));
	}
}
