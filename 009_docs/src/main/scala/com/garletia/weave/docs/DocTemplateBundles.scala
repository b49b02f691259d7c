package com.garletia.weave.docs

/**
  * One kind of generated docs: the folder its pages go in, their extension, the name of the index
  * page, and how its markup writes headings, links and a doc comment (written with "=" headings and
  * "----" listing blocks).
  */
abstract class DocTemplateBundle(val name: String, val folder: String, val extension: String, val indexName: String) {

  def heading(level: Int, text: String): String

  def link(text: String, page: String): String

  /**
    * A doc comment's text in this markup; each line loses the blank that followed the comment's
    * "*" margin.
    */
  def doc(text: String): String = markup(text.split("\n").map(_.stripPrefix(" ")))

  protected def markup(lines: Seq[String]): String
}

class AsciidocTemplateBundle(name: String, folder: String) extends DocTemplateBundle(name, folder, ".adoc", "index") {

  override def heading(level: Int, text: String): String = "=" * (level + 1) + " " + text

  override def link(text: String, page: String): String = s"xref:$page$extension[$text]"

  override protected def markup(lines: Seq[String]): String = lines.mkString("\n")
}

class MarkdownTemplateBundle(name: String, folder: String, indexName: String) extends DocTemplateBundle(name, folder, ".md", indexName) {

  override def heading(level: Int, text: String): String = "#" * (level + 1) + " " + text

  override def link(text: String, page: String): String = s"[$text]($page$extension)"

  /**
    * "=" headings become "#" headings of the same depth and listing blocks become fenced code; the
    * "[source,...]" line before a listing is dropped.
    */
  override protected def markup(lines: Seq[String]): String = {
    lines.filterNot(_.startsWith("[source")).map {
      case "----" => "```"
      case line => "^(=+) ".r.replaceAllIn(line, m => "#" * m.group(1).length + " ")
    }.mkString("\n")
  }
}

object DocTemplateBundles {

  val asciidoc = new AsciidocTemplateBundle("asciidoc", "asciidocs")

  val muleDocs = new AsciidocTemplateBundle("mule_docs", "mule_docs")

  val markdown = new MarkdownTemplateBundle("markdown", "markdown", "index")

  /**
    * Its index is home.md and its mappings page Mappings.md, the pages AnypointAPIHelper publishes
    * first and last.
    */
  val exchangeMarkdown = new MarkdownTemplateBundle("exchange_markdown", "exchange_markdown", "home")

  private val all = Seq(asciidoc, muleDocs, markdown, exchangeMarkdown)

  def templateByName(name: String): DocTemplateBundle = {
    all.find(_.name == name).getOrElse(throw new IllegalArgumentException(s"Unknown doc template `$name`; the templates are ${all.map(_.name).mkString(", ")}."))
  }
}
