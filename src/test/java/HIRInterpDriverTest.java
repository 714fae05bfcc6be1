/*
 * Runs the interpreter end to end: each test writes IR text to a temporary file, swaps System.in
 * and System.out, calls HIRInterpDriver.main with the file path and compares everything printed.
 * That output includes error messages with their line numbers and the final "Interpreter done."
 * line. The helpers build on each other: runArgs redirects the streams and resets the driver's
 * static fields, run adds the file, and runMain wraps a body in a main procedure.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs IR programs through HIRInterpDriver.main as a user does and checks all that is printed.
 */
public class HIRInterpDriverTest {
	/**
	 * Gives each test a fresh directory, so the files written by run never clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String runArgs(String input, String... args) throws Exception {
		// The original streams are kept so the finally block can restore them even when main
		// throws; otherwise later tests would read and write the redirected streams.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// A fresh process starts with no scanner and no pending arguments.
		HIRInterpDriver.inputScanner = null;
		HIRInterpDriver.curArgs = null;
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		// Autoflush pushes each print into buf before buf.toString is read.
		System.setOut(new PrintStream(buf, true));
		try {
			HIRInterpDriver.main(args);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return buf.toString();
	}

	private String run(String program, String input) throws Exception {
		File file = tmp.newFile();
		Files.writeString(file.toPath(), program);
		return runArgs(input, file.getPath());
	}

	/** Wraps body in a main procedure, after a str " " (?0), so its first line is line 5; procs follow. */
	private String runMain(String body, String procs) throws Exception {
		return run("str \" \"\nentry main, 1\nfunc main\nfunci 2, 2\n" + body + "\nefunc main\n" + procs, "");
	}

	@Test
	public void loadsAndRunsProgram() throws Exception {
		assertEquals("y\nxInterpreter done.\n", run("""
			# comment

			str "x"
			str "y\\n"   # trailing comment
			entry main, 0
			func p
			funci 0, 0
			write ?1
			ret p
			efunc p
			func main
			funci 0, 0
			~1:
			call p, 0
			write ?0
			efunc main
			""", ""));
	}

	@Test
	public void reportsLoadErrors() throws Exception {
		assertEquals("Syntax error at line 5\n", runMain("foo @0, 1", ""));
		// A str placed after entry is rejected at its own line.
		assertEquals("Syntax error at line 2\n", run("entry main, 0\nstr \"a\"\n", ""));
		// An efunc whose name differs from the open func is reported at the efunc's line.
		assertEquals("Syntax error at line 4\n", run("entry main, 0\nfunc main\nfunci 0, 0\nefunc other\n", ""));
		assertEquals("No entry found\n", run("str \"a\"\n", ""));
		assertEquals("There are some errors.\n", runArgs("", new File(tmp.getRoot(), "none.ir").getPath()));
		// With no arguments, main prints nothing at all.
		assertEquals("", runArgs(""));
	}

	@Test
	public void computesArithmeticLogicAndComparisons() throws Exception {
		// comp negates, so @1 holds -7; div gives -3 and mod gives -1, truncating toward zero as
		// Java does.
		String[] ops = { "add @0, 7, 3", "sub @0, 7, 3", "mult @0, 7, 3", "div @0, @1, 2", "mod @0, @1, 2",
				"or @0, 0, 5", "and @0, 5, 0", "gt @0, 3, 2", "gte @0, 2, 3", "lt @0, 2, 3", "lte @0, 3, 2",
				"eq @0, 2, 2", "neq @0, 2, 2", "comp @0, 4", "not @0, 0", "move @0, 6" };
		assertEquals("10 4 21 -3 -1 1 0 1 0 1 0 1 0 -4 1 6 Interpreter done.\n",
				runMain("comp @1, 7\n" + String.join("\nwrite @0\nwrite ?0\n", ops) + "\nwrite @0\nwrite ?0", ""));
		// Output written before the failure stays in front of the error message.
		assertEquals("1(line 7)Exception: division  by  zero\n", runMain("move @0, 1\nwrite @0\ndiv @0, 1, 0", ""));
		// @1 is never set, so it reads as zero here.
		assertEquals("(line 5)Exception: division  by  zero\n", runMain("mod @0, 1, @1", ""));
	}

	@Test
	public void jumps() throws Exception {
		assertEquals("012Interpreter done.\n", runMain("""
				move @0, 0
				~1:
				write @0
				add @0, @0, 1
				jlt @0, 3, ~1
				jump ~2
				write 9
				~2:""", ""));
		// Each taken jump skips its write; each jump not taken writes its label number.
		String[] conds = { "jt 1", "jf 0", "jeq 2, 2", "jneq 1, 2", "jlt 1, 2", "jlte 2, 2",
				"jt 0", "jf 1", "jeq 1, 2", "jneq 2, 2", "jlt 2, 2", "jlte 3, 2" };
		StringBuilder body = new StringBuilder();
		// The first six conditions jump and the last six fall through, so only writes 6 to 11
		// appear; for example k=6 is "jt 0", which writes 6.
		for (int k = 0; k < conds.length; k++)
			body.append(conds[k] + ", ~" + k + "\nwrite " + k + "\n~" + k + ":\n");
		assertEquals("67891011Interpreter done.\n", runMain(body.toString(), ""));
		assertEquals("(line 5)IR Error: invalid label\n", runMain("jump ~9", ""));
	}

	@Test
	public void callsProcedures() throws Exception {
		// The path is resolved against the working directory; the program prompts "n? " and
		// computes 5! = 120.
		assertEquals("n? 120\nInterpreter done.\n", runArgs("5\n", "examples/factorial.ir"));
		String diff = "func diff\nfunci 0, 0\nsub $0, %0, %1\nret diff\nefunc diff\n";
		// %0 is 9 and %1 is 4, and diff leaves 9-4 in $0 for the caller to write.
		assertEquals("5Interpreter done.\n", runMain("arg 9, 0\narg 4, 1\ncall diff, 2\nwrite $0", diff));
		assertEquals("(line 5)Exception: failure to return a value from a function procedure\n",
				runMain("callf @0, diff, 0", "func diff\nfunci 0, 0\nefunc diff\n"));
		assertEquals("(line 5)IR Error: invalid argument declaration\n", runMain("arg 1, 1", ""));
		assertEquals("(line 5)IR Error: invalid return instruction\n", runMain("ret diff", diff));
		assertEquals("1(line 6)IR Error: invalid return instruction\n", runMain("write 1\nret", ""));
		assertEquals("(line 6)IR Error: invalid call instruction\n", runMain("arg 1, 0\ncall diff, 2", diff));
		assertEquals("(line 6)(line 10)IR Error: argument subscript out of bounds\n",
				runMain("arg 1, 0\ncall diff, 1", diff));
	}

	@Test
	public void allocatesArraysAndRecords() throws Exception {
		// Element 2 of the 3-element array holds 7 and field 1 of the 2-field record holds 8;
		// writing the array in @1 and the record in @0 each prints 1.
		assertEquals("1 7 1 8 Interpreter done.\n", runMain("""
				arra @0, 2
				arra @1, 3
				arrs @1, 2, 7
				arrg &0, @1, 2
				reca @0, 2
				recs @0, 1, 8
				recg &1, @0, 1
				write @1
				write ?0
				write &0
				write ?0
				write @0
				write ?0
				write &1
				write ?0""", ""));
		// Index 2 is one past the end of a 2-element array.
		assertEquals("(line 6)Exception: array subscript out of bounds\n", runMain("arra @0, 2\narrg @1, @0, 2", ""));
		// An out-of-range record index is an IR Error, while an out-of-range array index is an
		// Exception.
		assertEquals("(line 6)IR Error: record subscript out of bounds\n", runMain("reca @0, 1\nrecs @0, 1, 3", ""));
		// @0 was never assigned, so it is taken as a NIL record pointer.
		assertEquals("(line 5)Exception: dereferencing a NIL record pointer\n", runMain("recg @1, @0, 0", ""));
		assertEquals("(line 6)IR Error: invalid array reference\n", runMain("arra @0, 2\narrg @1, 0, 0", ""));
	}

	@Test
	public void readsAndWrites() throws Exception {
		// Both integers come from a single input line, and the \t and \n escapes in the string are
		// printed as tab and newline.
		assertEquals("7 a\tb\nInterpreter done.\n", run("""
				str " a\\tb\\n"
				entry main, 0
				func main
				funci 2, 0
				read @0
				read @1
				add @0, @0, @1
				write @0
				write ?0
				efunc main
				""", "3 4\n"));
		assertEquals("1(line 5)Exception: invalid user input to a READ instruction\n",
				run("entry main, 0\nfunc main\nfunci 1, 0\nwrite 1\nread @0\nefunc main\n", "x\n"));
		// A # inside quotes is kept, while the text after the closing quote is dropped as a
		// comment.
		assertEquals("#1Interpreter done.\n",
				run("str \"#1\" # \"c\"\nentry main, 0\nfunc main\nfunci 0, 0\nwrite ?0\nefunc main\n", ""));
	}
}
