/*
 * Runs DocGenerator.main on a temp folder holding a header-only script with a documented function
 * and a module with a documented variable. It then checks the single index.html written under
 * weave-docs, and that its js and css files are not empty.
 */
package com.garletia.weave.docs

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path}

import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class DocGeneratorTest extends AnyFreeSpec with Matchers {

  private def write(folder: Path, name: String, text: String): Unit =
    Files.write(folder.resolve(name), text.getBytes(StandardCharsets.UTF_8))

  "DocGenerator writes an html page for a mapping and a module, with its css and js" in {
    val in = Files.createTempDirectory("docgen-in")
    val out = Files.createTempDirectory("docgen-out")
    write(in, "Strings.wev", "%dw 1.0\n/**\n * Joins two strings with a *dash*.\n */\n%function dash(a, b) a ++ \"-\" ++ b\n---\n{}\n")
    write(in, "Numbers.wev", "module Numbers {\n/** The answer. */\n%var answer = 42\n}\n")
    DocGenerator.main(Array(in.toString, out.toString))
    val docs = new File(out.toFile, "weave-docs")
    val html = new String(Files.readAllBytes(new File(docs, "index.html").toPath), StandardCharsets.UTF_8)
    // The anchor prefix may be i0 or i1, because the test does not fix which of the two scripts
    // comes first.
    html should include regex """<a href="#i[01]_Numbers">Numbers</a>"""
    html should include regex """<a href="#i[01]_Strings">Strings</a>"""
    // Parameters are separated by a comma and a non-breaking space entity.
    html should include("dash(a,&nbsp;b)")
    // Doc comments are rendered from markdown, so *dash* becomes an em element inside a paragraph.
    html should include("<p>Joins two strings with a <em>dash</em>.</p>")
    html should include("<p>The answer.</p>")
    new File(docs, "js/docs.js").length() should be > 0L
    new File(docs, "css/docs.css").length() should be > 0L
  }
}
