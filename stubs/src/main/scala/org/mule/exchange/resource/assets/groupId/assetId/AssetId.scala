// A plain stand-in for an asset of the maker's asset exchange, not the real thing: only what
// AnypointAPIHelper (009) calls. A patch writes each field it sets into the asset's folder.
package org.mule.exchange.resource.assets.groupId.assetId

import java.io.File
import java.nio.charset.StandardCharsets

import org.mule.exchange.api.ExchangeResource
import org.mule.exchange.resource.assets.groupId.assetId.icon.Icon
import org.mule.exchange.resource.assets.groupId.assetId.model.AssetIdPATCHBody
import org.mule.exchange.resource.assets.groupId.assetId.version.portal.Portal

class AssetId(file: File) extends ExchangeResource(file) {

  def version(version: String): Version = new Version(new File(file, version))

  def icon: Icon = new Icon(new File(file, "icon"))

  def patch(body: AssetIdPATCHBody, token: String): Unit = {
    body.description.foreach(description => write(new File(file, "description"), description.getBytes(StandardCharsets.UTF_8)))
  }
}

class Version(file: File) {

  def portal: Portal = new Portal(new File(file, "portal"))
}
