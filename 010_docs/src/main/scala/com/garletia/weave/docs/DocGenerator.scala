/*
 * Builds one HTML documentation page from a directory of ".wev" scripts. DocGenerator takes an
 * input directory and an output root from the command line, copies the docs.js and docs.css
 * resources into a "weave-docs" folder, and writes the page there as index.html.
 * BaseDocEmitter.print parses each script, first as a mapping and otherwise as a module. It then
 * calls overridable hooks in a fixed order on one shared implicit StringBuilder: document start,
 * then per file its start, description, function and variable tables, mapping code, and end, then
 * document end. HtmlDocEmitter fills these hooks with HTML, rendering comment text from Markdown
 * through commonmark.
 */
package com.garletia.weave.docs

import java.io.{File, FileWriter}
import java.nio.file.{Files, StandardCopyOption}

import com.garletia.weave.module.AnonymousLibraryIdentifier
import com.garletia.weave.parser.ast.{AstNode, CommentNode, WeaveLocationCapable}
import com.garletia.weave.parser.ast.functions.FunctionNode
import com.garletia.weave.parser.ast.header.directives.{FunctionDirectiveNode, VarDirective}
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.structure.DocumentNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.{MappingParser, ModuleParser, SafeStringBasedParserInput}
import com.garletia.weave.parser.phase.ParsingResult
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResourceFactory}
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

import scala.util.Try

/**
 * The object body runs as the App entry point, so the call to main() at its end already sees args;
 * this main() is a parameterless overload, separate from App's main(Array[String]).
 */
object DocGenerator extends App {

  def main(): Unit = {
    // args(0) is the script directory and args(1) the output root, so arguments "scripts" and
    // "out" write to out/weave-docs; too few arguments throw an index exception.
    val dirPath = args(0)
    val inputDirectory = new File(dirPath)
    val outputDir = new File(args(1), "weave-docs")
    generate(inputDirectory, outputDir)
  }

  def generate(inputDirectory: File, outputDir: File): Unit = {
    // Only the directory's direct children ending in ".wev" are read; listFiles gives no
    // guaranteed order, and that order decides both the table of contents and the anchor indexes.
    val dwScripts: Array[File] = inputDirectory.listFiles().filter(_.getName.endsWith(".wev"))

    val emitter = new HtmlDocEmitter
    // This must run before index.html is written, because creating the js subfolder also creates
    // outputDir itself, which FileWriter needs.
    emitter.prepareFolders(outputDir)
    val html: String = emitter.print(dwScripts)

    val writer = new FileWriter(new File(outputDir, "index.html"))
    writer.write(html)
    writer.close()
  }

  main()
}

class HtmlDocEmitter extends BaseDocEmitter {

  /**
   * Copies the two classpath resources over any existing copies; a missing resource makes
   * getResourceAsStream return null, and the copy then fails.
   */
  override def prepareFolders(outputDir: File): Unit = {
    val jsDir = new File(outputDir, "js")
    Files.createDirectories(jsDir.toPath)
    val jsStream = this.getClass.getClassLoader.getResourceAsStream("docs.js")
    val jsDirPath = new File(jsDir, "docs.js").toPath
    Files.copy(jsStream, jsDirPath, StandardCopyOption.REPLACE_EXISTING)

    val cssDir = new File(outputDir, "css")
    Files.createDirectories(cssDir.toPath)
    val cssStream = this.getClass.getClassLoader.getResourceAsStream("docs.css")
    Files.copy(cssStream, new File(cssDir, "docs.css").toPath, StandardCopyOption.REPLACE_EXISTING)

    jsStream.close()
    cssStream.close()
  }

  override def startDocument(fileNames: Seq[String])(implicit builder: StringBuilder): Unit = {
    builder.append(
      """
        |<html>
        |  <link rel="stylesheet" href="css/docs.css" type="text/css">
        |  <link rel="stylesheet" href="css/rainbow.css" type="text/css">
        |<body>
        |  <div class="container">
        |  <div class="index">
        |    <div class="toc-title"><b>DataWeave Docs</b></div>
      """.stripMargin)

    // Each link targets "i<index>_<name>", the same id startFile writes, so the second file
    // "orders" links to "#i1_orders"; the index prefix keeps the anchors distinct.
    for ((fileName, index) <- fileNames.zipWithIndex) {
      builder.append(
        s"""
           |    <div class="toc-row"><a href="#i${index}_$fileName">$fileName</a></div>
        """.stripMargin)
    }
    builder.append(
      """
        |  </div>
        |  <div class="content">
        |      <div class="banner md-shadow">
        |        <span class="banner-title">DataWeave Script Doc</span>
        |      </div>
        |      <div class="inner-content">
      """.stripMargin)
  }

  override def endDocument()(implicit builder: StringBuilder): Unit = {
    builder.append(
      """
        |      </div>
        |    </div>
        |  </div>
        |</body>
        |<script type="text/javascript" src="https://code.jquery.com/jquery-1.12.4.min.js"></script>
        |<script type="text/javascript" src="js/docs.js"></script>
        |<script type="text/javascript" src="js/rainbow-custom.min.js"></script>
        |</html>
      """.stripMargin)
  }

  /**
   * The id built here must match the table-of-contents href built in startDocument.
   */
  override def startFile(fileName: String, index: Int)(implicit builder: StringBuilder): Unit = {
    builder.append(
      s"""
         |<div class="file">
         |<div id="i${index}_$fileName" class="file-title">$fileName</div>
         |<div class="file-content">
      """.stripMargin)
  }

  override def endFile()(implicit builder: StringBuilder): Unit = {
    builder.append(
      """
        |</div>
        |</div>
      """.stripMargin)
  }

  override def printPrimaryDescription(comments: Seq[CommentNode])(implicit builder: StringBuilder): Unit = {
    // Comments are joined with a raw "<br/>" before Markdown parsing, so "A" and "B" become
    // "A<br/>B", which commonmark passes through as inline HTML inside one paragraph.
    val descriptionText = comments.map(_.literalValue).mkString("<br/>")
    val html = markdownToHtml(descriptionText)
    builder.append(html)
  }

  override def printFunctions(functions: Seq[FunctionDirectiveNode])(implicit builder: StringBuilder): Unit = {
    builder.append(tableStart("Functions"))
    functions.foreach { functionDirective =>
      // Only directives whose literal is a FunctionNode get a row; any other literal is skipped
      // without output.
      functionDirective.literal match {
        case functionNode: FunctionNode =>
          val params: Seq[String] = functionNode.params.paramList.map(_.variable.name)
          // Parameters are joined as "a,&nbsp;b", so a row reads "f(a,&nbsp;b)".
          val args = params.mkString(",&nbsp;")
          // Comment texts are joined by newlines, so Markdown sees them as consecutive lines of
          // one source.
          val commentsText = functionDirective.comments.map {
            _.literalValue
          }.mkString("\n")
          // The first column shows the name and parameters, e.g. "sum(a,&nbsp;b)".
          printRow(s"${functionDirective.variable.name}($args)", commentsText)
        case _ =>
      }

    }
    builder.append(tableEnd)
  }

  override def printVariables(variables: Seq[VarDirective])(implicit builder: StringBuilder): Unit = {
    builder.append(tableStart("Variables"))
    variables.foreach { varDirective =>
      val commentsText = varDirective.comments.map {
        _.literalValue
      }.mkString("\n")
      printRow(s"${varDirective.variable.name}", commentsText)
    }
    builder.append(tableEnd)
  }

  /**
   * A new parser and renderer are built on every call, including once for each table row.
   */
  private def markdownToHtml(markdown: String): String = {
    val parser: Parser = Parser.builder.build
    val commentHtmlNode = parser.parse(markdown)
    val renderer: HtmlRenderer = HtmlRenderer.builder.build
    renderer.render(commentHtmlNode)
  }

  /**
   * The first column is inserted as given, while the comment text is rendered from Markdown to
   * HTML first.
   */
  private def printRow(firstColStr: String, commentText: String)(implicit builder: StringBuilder) = {
    val commentHtml: String = markdownToHtml(commentText)
    builder.append(
      s"""      <tr>
          |        <td class="td0">$firstColStr</td>
          |        <td>$commentHtml</td>
          |      </tr>
    """.stripMargin)
  }

  /**
   * cols sets the colspan of the header cell: 2 for the function and variable tables, 1 for the
   * single-column mapping table.
   */
  private def tableStart(headerName: String, cols: Int = 2) = {
    s"""
       |<div class="table-container">
       |  <table class="md-shadow">
       |    <thead title="click to expand/collapse">
       |      <tr>
       |        <td colspan="$cols">
       |          <i class="icon-expand"></i> $headerName
       |        </td>
       |      </tr>
       |    </thead>
       |    <tbody>
    """.stripMargin
  }

  private def tableEnd = {
    """    </tbody>
      |  </table>
      |</div>
      | """.stripMargin
  }

  override def printMapping(mappingStr: String)(implicit builder: StringBuilder): Unit = {
    builder.append(tableStart("Mapping code", 1))
    builder.append(
      """
        |<tr><td class="code-td"><pre><code data-language="javascript">""".stripMargin)
    // The ampersand is replaced first so that the later entities are not escaped again: "a < b &&
    // c" becomes "a &lt; b &amp;&amp; c".
    builder.append(mappingStr.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
    builder.append("</code></pre></td></tr>")
    builder.append(tableEnd)
  }
}

/**
 * Every output hook defaults to doing nothing, so an emitter overrides only the parts it writes;
 * print fixes the order in which they are called.
 */
trait BaseDocEmitter {

  def prepareFolders(outputDir: File): Unit = {}

  def print(files: Seq[File]): String = {

    implicit val builder: StringBuilder = new StringBuilder()

    startDocument(files.map(getName))

    for ((file, index) <- files.zipWithIndex) {
      startFile(getName(file), index)
      // Only DocumentNode and ModuleNode are handled; any other node type throws a MatchError, and
      // a file that neither parser accepts throws from parse.
      parse(file) match {
        case docNode: DocumentNode =>
          val header: AstNode = docNode.header
          val root: AstNode = docNode.root
          // The file is read again as text so that the root's exact source range can be printed as
          // it was written.
          val input = SafeStringBasedParserInput(file)
          // File-level comments come before the root's own comments in the description.
          printPrimaryDescription(docNode.comments ++ root.comments)
          printHeader(header)
          printMapping(getString(root, input))
        case moduleNode: ModuleNode =>
          printPrimaryDescription(moduleNode.comments)
          // Modules have no mapping body, so no mapping table is printed for them.
          printHeader(moduleNode)
      }
      endFile()
    }
    endDocument()
    builder.toString()
  }

  /**
   * Only direct children are examined; the functions table always comes before the variables
   * table, and an empty group prints no table.
   */
  def printHeader(astNode: AstNode)(implicit builder: StringBuilder): Unit = {
    val children: Seq[AstNode] = astNode.children
    val functions = children.collect { case x: FunctionDirectiveNode => x }
    if (functions.nonEmpty) {
      printFunctions(functions)
    }
    val variables = children.collect { case x: VarDirective => x }
    if (variables.nonEmpty) {
      printVariables(variables)
    }
  }

  /**
   * Cuts at the last dot, so "orders.v2.wev" becomes "orders.v2"; a name without any dot makes
   * lastIndexOf return -1 and substring throw.
   */
  def getName(file: File): String = {
    val name = file.getName
    name.substring(0, name.lastIndexOf('.'))
  }

  /**
   * Gives the same result as getName; it supplies the identifier passed to both parsers.
   */
  def baseName(x: File) = x.getName.substring(0, x.getName.lastIndexOf("."))

  // Parses the file as a mapping first and falls back to the module parser
  private def parse(weaveFile: File): AstNode = {
    // The same mapping parsing context is used for both the mapping and the module attempt.
    implicit val context = ParsingContextFactory.createMappingParsingContext(AnonymousLibraryIdentifier)

    // Any exception in the mapping attempt, including from the cast, moves on to the module
    // parser; if that also fails, get rethrows the module attempt's exception.
    Try {
      (MappingParser.parse(MappingParser.parsingPhase, WeaveResourceFactory.fromFile(weaveFile), NameIdentifier(baseName(weaveFile))) getResult).asInstanceOf[ParsingResult[DocumentNode]].astNode
    } orElse {
      Try {
        (ModuleParser.parse(ModuleParser.parsingPhase, WeaveResourceFactory.fromFile(weaveFile), NameIdentifier(baseName(weaveFile))) getResult).asInstanceOf[ParsingResult[ModuleNode]].astNode
      }
    } get
  }

  def startDocument(fileNames: Seq[String])(implicit builder: StringBuilder): Unit = {}

  def startFile(fileName: String, index: Int)(implicit builder: StringBuilder): Unit = {}

  def endFile()(implicit builder: StringBuilder): Unit = {}

  def endDocument()(implicit builder: StringBuilder): Unit = {}

  def printFunctions(functions: Seq[FunctionDirectiveNode])(implicit builder: StringBuilder): Unit = {}

  def printVariables(variables: Seq[VarDirective])(implicit builder: StringBuilder): Unit = {}

  def printMapping(mappingStr: String)(implicit builder: StringBuilder): Unit = {}

  def printPrimaryDescription(comments: Seq[CommentNode])(implicit builder: StringBuilder): Unit = {}

  /**
   * Slices the source between the node's start and end character indexes taken from its location.
   */
  private def getString(node: WeaveLocationCapable, input: SafeStringBasedParserInput) = {
    input.sliceString(node.location().startPosition.index, node.location().endPosition.index)
  }

}
