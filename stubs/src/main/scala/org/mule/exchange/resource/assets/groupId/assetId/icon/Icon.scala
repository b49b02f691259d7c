// A plain stand-in for an asset's icon in the maker's asset exchange, not the real thing: a put
// writes the image to the file of the icon's path.
package org.mule.exchange.resource.assets.groupId.assetId.icon

import java.io.File

import org.mule.exchange.api.ExchangeResource

class Icon(file: File) extends ExchangeResource(file) {

  def put(image: Array[Byte], contentType: String, token: String): Unit = write(file, image)
}
