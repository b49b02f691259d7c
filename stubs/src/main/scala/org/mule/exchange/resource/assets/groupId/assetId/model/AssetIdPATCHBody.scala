// A plain stand-in for the fields of an asset of the maker's asset exchange, not the real thing:
// only the description AnypointAPIHelper (009) sets.
package org.mule.exchange.resource.assets.groupId.assetId.model

class AssetIdPATCHBody(val description: Option[String] = None) {

  def withDescription(description: String): AssetIdPATCHBody = new AssetIdPATCHBody(Some(description))
}
