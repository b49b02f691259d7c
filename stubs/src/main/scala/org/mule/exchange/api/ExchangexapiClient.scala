// A plain stand-in for the client of the maker's asset exchange, not the real thing: only the
// resources AnypointAPIHelper (009) calls. The base URL must be a file: URL naming a folder; each
// resource is the file or folder at its path below that folder, and a put writes its file.
package org.mule.exchange.api

import java.io.{File, IOException}
import java.net.URI
import java.nio.file.Files

import org.mule.exchange.exceptions.ExchangexapiException
import org.mule.exchange.resource.assets.groupId.assetId.AssetId

class ExchangexapiClient(baseUrl: String) {

  def assets: Assets = new Assets(new File(new File(new URI(baseUrl)), "assets"))
}

class Assets(file: File) {

  def groupId(groupId: String): GroupId = new GroupId(new File(file, groupId))
}

class GroupId(file: File) {

  def assetId(assetId: String): AssetId = new AssetId(new File(file, assetId))
}

/**
  * A resource: the file or folder of its path below the client's folder.
  */
class ExchangeResource(val file: File) {

  protected def write(target: File, content: Array[Byte]): Unit = {
    try {
      Files.createDirectories(target.getParentFile.toPath)
      Files.write(target.toPath, content)
    } catch {
      case e: IOException => throw new ExchangexapiException(s"Cannot write ${target.getPath}: $e")
    }
  }
}
