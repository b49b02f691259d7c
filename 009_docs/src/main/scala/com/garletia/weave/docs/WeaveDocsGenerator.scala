/*
 * generate takes the .wev and .dwl files directly inside the input folder, sorted by name, and
 * parses each into a RootDocModel. It splits them into mappings, whose tree root is a
 * DocumentNode, and modules. It writes one page per module, a Mappings page only when there are
 * mappings, and always an index, all into the template's subfolder. Page text is built only from
 * the template's heading, link and doc methods. join trims each part and drops the empty ones, so
 * a missing documentation string leaves no blank section.
 */
package com.garletia.weave.docs

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}

import com.garletia.weave.module.reader.FileHelper
import com.garletia.weave.parser.DocumentParser
import com.garletia.weave.parser.ast.structure.DocumentNode
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResourceFactory}

/**
  * Writes the docs of a folder's modules and mappings (its .wev and .dwl files) with a template:
  * a page per module, one page for all the mappings, and an index linking them.
  */
object WeaveDocsGenerator {

  /**
    * Configuration key: the lowest language version the documented scripts need, shown on the index.
    */
  val MIN_DW_VERSION = "minDwVersion"

  /**
    * Configuration key: the path of a markdown file whose text opens the index.
    */
  val MODULE_DOC_PATH = "moduleDocPath"

  /**
   * The Mappings page file name and the index's link to it both come from this one constant, so
   * they always agree.
   */
  private val MAPPINGS_PAGE = "Mappings"

  def generate(template: DocTemplateBundle, inputFolder: File, outputFolder: File, configuration: java.util.Map[String, String]): Unit = {
    // Sorting by file name fixes the order of module pages, index entries and mapping entries from
    // one run to the next.
    val scripts = inputFolder.listFiles().filter(f => f.isFile && (f.getName.endsWith(".wev") || f.getName.endsWith(".dwl"))).sortBy(_.getName)
    // partition keeps the sorted order within each group.
    val (mappings, modules) = scripts.map(parse).partition(_.astNode.isInstanceOf[DocumentNode])
    val folder = new File(outputFolder, template.folder)
    Files.createDirectories(folder.toPath)
    // Each module page is named after its script's base name plus the template's extension; the
    // index links use the same name.
    modules.foreach(module => write(folder, module.localName() + template.extension, modulePage(template, module)))
    if (mappings.nonEmpty) {
      write(folder, MAPPINGS_PAGE + template.extension, mappingsPage(template, mappings))
    }
    // The index is written last under the template's index name, for example home.md for the
    // exchange markdown template.
    write(folder, template.indexName + template.extension, index(template, modules, mappings, configuration))
  }

  private def parse(script: File): RootDocModel = {
    val result = DocumentParser().parse(WeaveResourceFactory.fromFile(script), ParsingContextFactory.createMappingParsingContext())
    // The page name is the file's base name, with no folder and no extension.
    new RootDocModel(FileHelper.baseName(script), result.getResult().astNode)
  }

  private def write(folder: File, fileName: String, text: String): Unit = {
    Files.write(new File(folder, fileName).toPath, text.getBytes(StandardCharsets.UTF_8))
  }

  /**
   * Backticks mark code in both the asciidoc and markdown output.
   */
  private def code(text: String) = s"`$text`"

  /**
    * The non-empty parts, a blank line between each.
    */
  private def join(parts: Seq[String]): String = parts.map(_.trim).filter(_.nonEmpty).mkString("\n\n")

  private def index(template: DocTemplateBundle, modules: Seq[RootDocModel], mappings: Seq[RootDocModel], configuration: java.util.Map[String, String]): String = {
    // An absent key gives None and the index has no custom text; a path that does not exist makes
    // Files.readAllBytes throw, so nothing more is written after the module and mapping pages.
    val customDoc = Option(configuration.get(MODULE_DOC_PATH)).map(path => new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
    val version = Option(configuration.get(MIN_DW_VERSION)).map(version => s"Minimum language version: $version")
    val moduleEntries = modules.map { module =>
      // One bullet per function name, carrying the first non-empty description among its
      // overloads.
      val functions = module.functionsByName.map(f => s"* ${code(f.name)}: ${f.shortDescription}").mkString("\n")
      // Module headings link to the module's page; template.link adds the extension, so page names
      // are passed without it.
      join(Seq(template.heading(2, template.link(module.localName(), module.localName())), template.doc(module.documentation), functions))
    }
    val mappingList = mappings.map(mapping => s"* ${mapping.localName()}: ${body(mapping).description()}").mkString("\n")
    // The order is custom text, version line, Modules section, then Mappings section. Heading
    // level 1 becomes "## Modules" in markdown and "== Modules" in asciidoc. If everything is
    // empty, the index is just a newline.
    join(customDoc.toSeq ++ version ++
      (if (modules.isEmpty) Nil else template.heading(1, "Modules") +: moduleEntries) ++
      (if (mappings.isEmpty) Nil else Seq(template.heading(1, template.link("Mappings", MAPPINGS_PAGE)), mappingList))) + "\n"
  }

  private def modulePage(template: DocTemplateBundle, module: RootDocModel): String = {
    val functions = module.functionsByName.map { definition =>
      // Each function name gets a level 2 heading, and each of its overloads a level 3 heading
      // with its label in code, followed by that overload's reformatted doc.
      join(template.heading(2, definition.name) +: definition.overloads.flatMap(overload => Seq(template.heading(3, code(overload.label)), template.doc(overload.reformatedDoc))))
    }
    val variables = module.variables.map(v => join(Seq(template.heading(2, code(v.label)), template.doc(v.documentation))))
    val types = module.types.map(t => join(Seq(template.heading(2, t.label), code(t.definition), template.doc(t.documentation))))
    val namespaces = module.namespaces.map(n => join(Seq(template.heading(2, code(n.label)), template.doc(n.documentation))))
    val annotations = module.annotations.map(a => join(Seq(template.heading(2, code(a.label)), template.doc(a.documentation))))
    // Sections without entries are dropped along with their headings, and the remaining ones keep
    // this fixed order.
    val sections = Seq("Functions" -> functions, "Variables" -> variables, "Types" -> types, "Namespaces" -> namespaces, "Annotations" -> annotations)
      .filter(_._2.nonEmpty)
      .flatMap { case (title, entries) => template.heading(1, title) +: entries }
    // Level 0 gives the page title: "# Numbers" in markdown, "= Numbers" in asciidoc.
    join(Seq(template.heading(0, module.localName()), template.doc(module.documentation)) ++ sections) + "\n"
  }

  /**
    * A mapping is described by the doc comment of its body, as DocGenerator does.
    */
  private def body(mapping: RootDocModel) = new DocModel(mapping.name, mapping.astNode.asInstanceOf[DocumentNode].root)

  /**
    * Each mapping with its doc, and the functions and variables of its header with their
    * descriptions.
    */
  private def mappingsPage(template: DocTemplateBundle, mappings: Seq[RootDocModel]): String = {
    val entries = mappings.flatMap { mapping =>
      // The header's functions are listed before its variables, each with its own description.
      val members = (mapping.functions.map(f => (f.label, f.description())) ++ mapping.variables.map(v => (v.label, v.description())))
        .map { case (label, description) => s"* ${code(label)}: $description" }
      Seq(template.heading(1, mapping.localName()), template.doc(body(mapping).documentation), members.mkString("\n"))
    }
    // All mappings go on a single page under one title, each mapping under its own level 1
    // heading.
    join(template.heading(0, MAPPINGS_PAGE) +: entries) + "\n"
  }
}
