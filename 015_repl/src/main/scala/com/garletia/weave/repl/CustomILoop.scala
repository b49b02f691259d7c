/*
 * Runs a Weave REPL on top of the Scala interpreter loop, where lines without a leading colon are
 * compiled and run as Weave scripts instead of Scala. Inputs added with :input are kept as
 * index-aligned pairs in inputFiles and readers, and every script sees them as in0, in1 and so on.
 * The :output command switches the writer mime type that each later run uses. Each run records its
 * parse and engine durations for :time. Errors are printed rather than thrown, so the loop keeps
 * going after a failed command or script.
 */
package com.garletia.weave.repl

import java.io._

import com.garletia.weave.interpreted.module.WeaveDataFormat
import com.garletia.weave.model.DefaultEvaluationContext
import com.garletia.weave.module.DataFormatManager
import com.garletia.weave.module.csv.reader.CSVReader
import com.garletia.weave.module.json.reader.JsonReader
import com.garletia.weave.module.reader.Reader
import com.garletia.weave.module.writer.WriterFactory
import com.garletia.weave.module.xml.reader.XmlReader
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.WeaveLocation
import com.garletia.weave.runtime.WeaveCompiler
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResourceFactory}
import com.twitter.util.{Duration, Stopwatch}

import scala.Console
import scala.collection.mutable.ArrayBuffer
import scala.io.Source
import scala.reflect.internal.util.BatchSourceFile
import scala.tools.nsc.interpreter.ILoop

class CustomILoop extends ILoop {

  /**
   * Mime type string that processDFL passes to WriterFactory on every run; :output replaces it.
   */
  var outputType = new WeaveDataFormat().defaultMimeType.toString
  var lastJamExpression: String = _
  /**
   * Kept parallel to readers: entry n of both describes the input bound as in<n>, so both are
   * always changed together.
   */
  val inputFiles: ArrayBuffer[REPLInput] = ArrayBuffer.empty[REPLInput]
  val readers: ArrayBuffer[Reader] = ArrayBuffer.empty[Reader]
  /**
   * Null until the first successful run, which is what printTime checks before printing.
   */
  var parserTime: Duration = _
  var engineTime: Duration = _

  trait REPLInput {
    def name: String
    def content: String
  }

  class REPLFileInput(file: java.io.File) extends REPLInput {

    def name: String = file.getName

    /**
     * Re-reads the file on every call, so :show reflects the file's current contents rather than
     * what the reader loaded.
     */
    def content: String = {
      val source = Source.fromFile(file)
      try source.mkString finally source.close()
    }

  }

  case class REPLStringInput(name: String, content: String) extends REPLInput

  /**
   * Replaces the stock command set, and sortBy keeps the :help listing alphabetical.
   */
  override def commands: List[LoopCommand] = List(
    LoopCommand.cmd("help", "[command]", "print this summary or command-specific help", helpCommand),
    historyCommand,
    LoopCommand.cmd("h?", "<string>", "search the history", searchHistory),
    LoopCommand.cmd("paste", "[-raw] [path]", "enter paste mode or paste a file", pasteCommand),
    LoopCommand.nullary("quit", "exit the interpreter", () => Result(keepRunning = false, None)),
    LoopCommand.cmd("input", "[<num>] <path>", "add inputs or override previous inputs", inputCommand),
    LoopCommand.cmd("list", "", "list of inputs", listCommand),
    LoopCommand.cmd("output", "xml|json|weave|java", "define the output for dfl parser", outputCommand),
    LoopCommand.cmd("clear", "", "clear inputs", clearCommand),
    LoopCommand.cmd("show", "[<num>]", "show one specified input or show the last input added", showInput),
    LoopCommand.cmd("time", "", "shows the taken time for the last execution", printTime)
  ).sortBy(_.name)

  override def prompt: String = Console.BLUE + "==>" + "\u001b[39m" + " "

  override def printWelcome(): Unit = {
    echo(Console.GREEN + "________________________" + "\u001b[39m")
    echo(s"${Console.GREEN}___  __ \\\\__  ____/__  /\u001b[39m           Type ${Console.BLUE}:help\u001b[39m   for more information")
    echo(s"${Console.GREEN}__  / / /_  /_    __  /\u001b[39m            Type ${Console.BLUE}:input\u001b[39m  to define input data for transformation")
    echo(s"${Console.GREEN}_  /_/ /_  __/    _  /___\u001b[39m          Type ${Console.BLUE}:output\u001b[39m to define the desired output type")
    echo(s"${Console.GREEN}/_____/ /_/       /_____/\u001b[39m                       of the transformation (default: weave)")
  }

  /**
   * Leading whitespace is ignored when testing for a colon, so " :list" is still a command;
   * anything else goes to the Weave compiler.
   */
  override def command(line: String): Result = {
    if (line.trim.startsWith(":")) {
      super.command(line)
    } else {
      processDFL(line)
    }
  }

  /**
   * Without -raw, pasted text is run as one Weave script; with -raw it is compiled as Scala by the
   * underlying interpreter.
   */
  override def pasteCommand(arg: String): Result = {
    var shouldReplay: Option[String] = None

    def result(shouldReplay: Option[String]): Result =
      Result(keepRunning = true, shouldReplay)

    def interpretCode(code: String): Result = {
      // Interpret the code
      processDFL(code)
    }

    def compileCode(code: String): Unit = {
      val errless = intp compileSources new BatchSourceFile("<pastie>", code)
      if (!errless) echo("There were compilation errors!")
    }

    val (raw, file) =
      if (arg.isEmpty) (false, None)
      else {
        // For "-raw a.dwl" the groups are ("-raw", " ", "a.dwl"); for "-rawa.dwl" the separator is
        // null, so the user is asked whether "-raw a.dwl" was meant, and raw mode is still used.
        val r = """(-raw)?(\s+)?([^\-]\S*)?""".r
        arg match {
          case r(flag, sep, name) =>
            if (flag != null && name != null && sep == null)
              echo(s"""I assume you mean "$flag $name"?""")
            (flag != null, Option(name))
          case _ =>
            echo("usage: :paste -raw file")
            return result(shouldReplay)
        }
      }

    val code = file match {
      case Some(name) =>
        withFile(name)(f => {
          // Set only when a file is pasted, so replaying history repeats the file paste.
          shouldReplay = Some(s":paste $arg")
          val s = f.slurp.trim
          if (s.isEmpty) echo(s"""File contains no code: $f""")
          else echo(s"Pasting file $f...")
          s
        }) getOrElse ""
      case None =>
        echo("// Entering paste mode (ctrl-D to finish)\n")
        val text = (readWhile(_ => true) mkString "\n").trim
        if (text.isEmpty) echo("\n// Nothing pasted, nothing gained.\n")
        else echo("\n// Exiting paste mode, now interpreting.\n")
        text
    }
    if (code.nonEmpty) {
      if (raw) compileCode(code) else interpretCode(code)
    }
    result(shouldReplay)
  }

  /**
   * Accepts "[num] path" or "[num] json|xml|csv"; with no number the input is appended. A number
   * inside the current range overwrites that slot in both lists, and a number past the end also
   * appends, so with two inputs "5 a.json" becomes in2, not in5.
   */
  def inputCommand(line: String): Result = {

    def addInputFile(position: Int, inputFile: REPLInput): Unit = {
      if(position != -1 && inputFiles.length > position) {
        inputFiles(position) = inputFile
      } else {
        this.inputFiles += inputFile
      }
    }

    def addReader(position: Int, reader: Reader): Int = {
      // Returns the index actually used, which becomes the in<n> name reported to the user.
      if(position != -1 && readers.length > position) {
        readers(position) = reader
        position
      } else {
        this.readers += reader
        this.readers.size - 1
      }
    }

    try {
      val index = line.indexOf(" ")
      val fileName = if (index != -1) line.substring(line.indexOf(" ") + 1) else line
      // A prefix that is not an integer throws NumberFormatException here, which the catch below
      // prints.
      var position = if (index != -1) line.substring(0, index).toInt else -1
      // The bare words json, xml or csv read pasted text instead of a file.
      val usePasteMode = Array("json", "xml", "csv").exists(_ == fileName)

      if (usePasteMode) {
        echo("// Entering paste mode (ctrl-D to finish)")
        val text = (readWhile(_ => true) mkString "\n").trim
        val reader = fileName match {
          case "json" => JsonReader(text)
          case "xml" => XmlReader(text)
          // Exhaustive only because usePasteMode has already limited fileName to these three
          // words.
          case "csv" => CSVReader(text)
        }
        addInputFile(position, REPLStringInput(s"Manually pasted $fileName", text))
        position = addReader(position, reader)
      } else {
        val inputFile = new java.io.File(fileName)
        // The extension keeps its dot, for example "data.json" gives ".json"; a name without a dot
        // gives lastIndexOf -1, drop(-1) keeps the whole name, and the default case rejects it.
        val fileFormat = inputFile.getName.drop(inputFile.getName.lastIndexOf('.'))
        val reader = fileFormat match {
          case ".json" => JsonReader(inputFile, "UTF-8")
          case ".xml" => XmlReader(inputFile, "UTF-8")
          case ".csv" => CSVReader(inputFile, "UTF-8")
          case _ => throw new IllegalArgumentException(s"Don't know how to parse $fileFormat")
        }
        addInputFile(position, new REPLFileInput(inputFile))
        position = addReader(position, reader)
      }

      // position now holds the slot from addReader, never -1.
      echo(s"Input ${Console.YELLOW}in${position}\u001b[39m defined.")

    } catch {
      case e: Exception =>
        echoException(e)
    }
  }

  def listCommand(line: String): Result = {
    echo("--> Inputs: ")
    inputFiles.zipWithIndex.foreach {
      case (input, i) => echo(i + "- " + input.name)
    }
    echo("--")
  }

  def outputCommand(line: String): Result = {
    // Lower-cased so "JSON" and "json" pick the same format module.
    val desiredOutputType = line.trim.toLowerCase
    val module = DataFormatManager.byName(desiredOutputType)
    outputType = module.defaultMimeType.toString
    echo(s"Output format has been changed to ${Console.YELLOW}${desiredOutputType}\u001b[39m")
  }

  def clearCommand(line: String): Result = {
    readers.clear()
    inputFiles.clear()
    echo(s"${Console.BLUE}Cleared\u001b[39m")
  }

  def showInput(line: String): Result = {
    // With no argument the newest input is shown; on an empty list that index is -1, which the
    // length check below turns into the "not defined" message.
    val index = if (line.trim.isEmpty) inputFiles.length - 1 else line.toInt
    if (inputFiles.length > 0 && inputFiles.length > index) {
      echo("--> Content from: " + inputFiles(index).name)
      echo("--> Input content: ")
      echo(inputFiles(index).content)
      echo("\n--")
    } else {
      echo("Input has not been defined yet")
    }
  }

  def printTime(line: String): Result = {
    if (engineTime != null && parserTime != null) {
      echo("--> Parsing time " + ": " + parserTime.toString)

      echo("--> Engine time" + ": " + engineTime.toString)
    } else {
      echo("Nothing was executed")
    }
  }

  /**
   * Compiles the line, reports its errors and warnings, runs it against every current reader, and
   * prints the writer's result only when exec returns true.
   */
  def processDFL(line: String): Result = {
    lastJamExpression = line
    val writer = WriterFactory.writer(outputType)
    // A fixed snapshot so the declared implicit inputs and the bound readers come from the same
    // list.
    val finalReaders = readers.toArray[Reader]
    def exec: Boolean = {
      try {
        val parserWatch: Stopwatch.Elapsed = Stopwatch.start()
        val parsingContext = ParsingContextFactory.createMappingParsingContext()
        // Declares in0 to in(n-1) before compiling, so scripts can refer to every loaded input.
        finalReaders.indices.foreach(index => parsingContext.addImplicitInput(s"in$index", None))
        val parser = WeaveCompiler.compile(WeaveResourceFactory.fromContent(line), NameIdentifier.anonymous, parsingContext)

        parser.errorMessages.foreach(message => {
          echo(s"${Console.RED}[Error] ${message._2.message}.\u001b[39m {${message._1.startPosition.line}:${message._1.startPosition.column}}:\n${message._1.locationString}")
        })

        parser.warningMessages.foreach(message => {
          echo(s"${Console.YELLOW}[Warning] ${message._2.message}.\u001b[39m {${message._1.startPosition.line} : ${message._1.startPosition.column}}:\n${message._1.locationString}")
        })

        // Returns before timing is stored, so a failed line leaves the previous :time values in
        // place.
        if (parser.hasErrors || parser.isEmpty) {
          false
        } else {
          val result = parser.getResult
          // Covers context setup, compilation and message printing, not only parsing.
          parserTime = parserWatch()
          val engineWatch: Stopwatch.Elapsed = Stopwatch.start()

          // Each reader is bound to the script as in0, in1, ...
          // Only the writer is closed after the run; the readers stay open for the later lines.
          val ctx = new DefaultEvaluationContext()
          ctx.closeAfterExecution(false)
          // Pairs each reader with its index, giving Map("in0" -> readers(0), ...).
          result.executable.write(writer, finalReaders.zipWithIndex.map(reader => (s"in${reader._2}", reader._1)).toMap, Map(), ctx)
          writer.close()
          engineTime = engineWatch()
          true
        }
      } catch {
        // Listed before Throwable so located errors use the overload that points at the source
        // position.
        case ex: LocatableException =>
          echoException(ex)
          false

        case ex: Throwable =>
          echoException(ex)
          false
      }
    }

    if (exec) {
      // Read only after exec has closed the writer.
      echo(writer.result.toString)
    }
  }

  private def echoException(ex: Throwable): Unit = {

    echo(s"${Console.RED}Unexpected exception was thrown\u001b[39m")
    val writer: StringWriter = new StringWriter()
    // The full stack trace is captured as text so it can be echoed in red like other output.
    ex.printStackTrace(new PrintWriter(writer))
    echo(s"${Console.RED}${writer}\u001b[39m")
  }

  private def echoException(ex: LocatableException): Unit = {

    val problem = ex.getMessage()

    ex.location match {
      case weaveLocation: WeaveLocation =>
        val line = weaveLocation.startPosition.line
        val column = weaveLocation.startPosition.column
        val source = weaveLocation.source
        val ws = " " * (column - 1)
        val lineCol = line + ", " + column
        val lineColWs = " " * lineCol.length

        echo(s"${Console.WHITE}${lineCol}\u001b[39m: ${Console.RED}${problem}\u001b[39m")
        echo(lineColWs + "  " + source)
        echo(lineColWs + s"  ${ws}${Console.RED}^\u001b[39m")
      // Locations without line and column are printed by their own locationString.
      case location =>
        echo(s"${Console.WHITE}${location.locationString}\u001b[39m: ${Console.RED}${problem}\u001b[39m")
    }
  }

  private def readWhile(cond: String => Boolean) = {
    // Stops at end of input (readLine returns null, as on ctrl-D) or at the first line failing
    // cond; with `_ => true` only end of input ends it.
    Iterator continually in.readLine("") takeWhile (x => x != null && cond(x))
  }
}
