// A plain stand-in for an asset version's portal in the maker's asset exchange, not the real
// thing: only what AnypointAPIHelper (009) calls. Pages are put into the portal's draft folder; a
// patch publishes the draft by copying its files into the portal's folder.
package org.mule.exchange.resource.assets.groupId.assetId.version.portal

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files

import org.mule.exchange.api.ExchangeResource

import scala.collection.JavaConverters._

class Portal(file: File) extends ExchangeResource(file) {

  def draft: Draft = new Draft(new File(file, "draft"))

  def patch(token: String): Unit = {
    val draftFolder = draft.file.toPath
    if (Files.isDirectory(draftFolder)) {
      Files.walk(draftFolder).iterator().asScala.filter(Files.isRegularFile(_)).foreach { page =>
        write(new File(file, draftFolder.relativize(page).toString), Files.readAllBytes(page))
      }
    }
  }
}

class Draft(file: File) extends ExchangeResource(file) {

  def pages: Pages = new Pages(new File(file, "pages"))
}

class Pages(file: File) {

  def pagePath(path: String): Page = new Page(new File(file, path))
}

class Page(file: File) extends ExchangeResource(file) {

  def put(content: String, token: String): Unit = write(file, content.getBytes(StandardCharsets.UTF_8))
}
