// An example playing the part of the build tool that hosts the docs generator and the publisher; not
// part of the program. It writes a folder's docs with the exchange_markdown template and publishes
// them through AnypointAPIHelper, logged in as the current user.
package com.garletia.weave.docs.host

import java.io.File
import java.util.Optional

import com.garletia.weave.docs.{AnypointAPIHelper, DocTemplateBundles, Logger, WeaveDocsGenerator}

object PublishExample {

  object ConsoleLogger extends Logger {
    override def logInfo(message: String): Unit = println(s"[INFO] $message")

    override def logWarning(message: String): Unit = println(s"[WARNING] $message")

    override def logError(message: String): Unit = println(s"[ERROR] $message")
  }

  def main(args: Array[String]): Unit = {
    if (args.length < 7) {
      System.err.println("usage: PublishExample <scripts folder> <output folder> <base URL> <groupId> <assetId> <version> <description> [<icon>]")
      sys.exit(1)
    }
    val output = new File(args(1))
    WeaveDocsGenerator.generate(DocTemplateBundles.exchangeMarkdown, new File(args(0)), output, new java.util.HashMap[String, String]())
    val helper = new AnypointAPIHelper(args(2))
    val token = helper.login(System.getProperty("user.name"), "")
    val icon = Optional.ofNullable(args.lift(7).map(new File(_)).orNull)
    helper.uploadPortalPages(new File(output, DocTemplateBundles.exchangeMarkdown.folder), args(3), args(4), args(5), args(6), icon, token, ConsoleLogger)
  }
}
