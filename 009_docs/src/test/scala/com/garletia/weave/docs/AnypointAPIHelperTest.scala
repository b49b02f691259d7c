/*
 * Tests AnypointAPIHelper.uploadPortalPages against a temp folder given as a file URI, then reads
 * back what is left under the asset's folder there. Log messages are captured through a recording
 * logger. The first test publishes pages produced by WeaveDocsGenerator with the exchange markdown
 * template, along with an icon and a description. The other tests check that a bad page name is
 * refused and that an icon with another extension only produces a warning.
 */
package com.garletia.weave.docs

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path}
import java.util.Optional

import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

import scala.collection.mutable.ListBuffer

class AnypointAPIHelperTest extends AnyFreeSpec with Matchers {

  /**
   * Warnings and errors get a prefix, so one list keeps both the level and the order of every
   * message.
   */
  class RecordingLogger extends Logger {
    val messages: ListBuffer[String] = ListBuffer()

    override def logInfo(message: String): Unit = messages += message

    override def logWarning(message: String): Unit = messages += s"WARNING $message"

    override def logError(message: String): Unit = messages += s"ERROR $message"
  }

  private def write(folder: Path, name: String, text: String): File =
    Files.write(folder.resolve(name), text.getBytes(StandardCharsets.UTF_8)).toFile

  /**
   * Logs in, uploads the folder's pages under a fixed group, asset and version with a PNG icon,
   * and returns the asset folder the results are read from.
   */
  private def publish(docs: File, icon: File, logger: Logger): File = {
    val base = Files.createTempDirectory("exchange").toFile
    val helper = new AnypointAPIHelper(base.toURI.toString)
    helper.uploadPortalPages(docs, "com.example", "shop", "1.0.0", "The shop's scripts", Optional.of(icon), helper.login("ada", ""), logger)
    new File(base, "exchange/api/v2/assets/com.example/shop")
  }

  private def read(file: File) = new String(Files.readAllBytes(file.toPath), StandardCharsets.UTF_8)

  "generated exchange docs are published: pages sorted with the mappings page last, the description and the icon" in {
    val scripts = Files.createTempDirectory("scripts")
    // One module and one mapping, each with a doc comment whose text must appear on its published
    // page.
    write(scripts, "Numbers.wev", "module Numbers {\n/** Doubles a number. */\n%function twice(n) n * 2\n}\n")
    write(scripts, "orders.dwl", "%dw 1.0\n%output application/json\n---\n/** Copies the payload. */\n{ copy: payload }\n")
    val output = Files.createTempDirectory("docs").toFile
    // With an empty configuration, the index has no custom text and no version line.
    WeaveDocsGenerator.generate(DocTemplateBundles.exchangeMarkdown, scripts.toFile, output, new java.util.HashMap[String, String]())
    val logger = new RecordingLogger
    val asset = publish(new File(output, "exchange_markdown"), write(scripts, "logo.png", "image"), logger)
    logger.messages.filter(_.startsWith("Uploading")) shouldBe
      // Pages are uploaded with the module page first, then the home index, then the Mappings page
      // last.
      Seq("Uploading draft page `Numbers`.", "Uploading draft page `home`.", "Uploading draft page `Mappings`.")
    // Published page files are named without the .md extension.
    read(new File(asset, "1.0.0/portal/pages/Numbers")) should include("Doubles a number.")
    read(new File(asset, "1.0.0/portal/pages/Mappings")) should include("Copies the payload.")
    read(new File(asset, "description")) shouldBe "The shop's scripts"
    read(new File(asset, "icon")) shouldBe "image"
  }

  "publishing refuses or warns" - {
    "a page name with a forbidden character is refused before any page of its folder is uploaded" in {
      val docs = Files.createTempDirectory("docs")
      write(docs, "home.md", "# Home")
      // The underscore in the name is one of the characters the error message lists.
      write(docs, "a_b.md", "# A")
      val logger = new RecordingLogger
      val base = Files.createTempDirectory("exchange").toFile
      val e = the[RuntimeException] thrownBy new AnypointAPIHelper(base.toURI.toString)
        .uploadPortalPages(docs.toFile, "g", "a", "1", "d", Optional.empty(), "token", logger)
      e.getMessage should startWith("File names cannot contain these characters: @ * + / _")
      // Nothing at all is created under the base folder, so the check runs before any upload.
      base.list() shouldBe empty
    }
    "an icon with another extension is only warned about, and the rest is published" in {
      val docs = Files.createTempDirectory("docs")
      write(docs, "home.md", "# Home")
      val logger = new RecordingLogger
      // A .gif icon is passed where a .png was accepted in the first test.
      val asset = publish(docs.toFile, write(docs, "logo.gif", "image"), logger)
      logger.messages should contain("WARNING Invalid icon file configured. Icon update will not be executed.")
      // The icon is skipped while the page is still published unchanged.
      new File(asset, "icon").exists() shouldBe false
      read(new File(asset, "1.0.0/portal/pages/home")) shouldBe "# Home"
    }
  }
}
