/*
 * Publishes a folder of Markdown files as portal pages of an asset through the ExchangexapiClient,
 * then updates the asset's description and icon. A caller first gets an access token from login
 * and passes it as oauthToken to uploadPortalPages. That method runs the steps in a fixed order:
 * draft pages, then description, then icon, then a patch of the version's portal. Failures while
 * putting pages or the description are rethrown as RuntimeException and stop the run before the
 * portal patch, while icon failures are only logged.
 */
package com.garletia.weave.docs

import java.io.File
import java.nio.file.{Files, Paths}
import java.util.Optional

import com.garletia.weave.module.reader.FileHelper
import org.mule.cs.api.CoreServicesAPIReferenceClient
import org.mule.cs.resource.login.model.{LoginPOSTBody, LoginPOSTResponseBody}
import org.mule.exchange.api.ExchangexapiClient
import org.mule.exchange.exceptions.ExchangexapiException
import org.mule.exchange.resource.assets.groupId.assetId.AssetId
import org.mule.exchange.resource.assets.groupId.assetId.icon.Icon
import org.mule.exchange.resource.assets.groupId.assetId.version.portal.Portal
import org.mule.exchange.resource.assets.groupId.assetId.model.AssetIdPATCHBody

import scala.collection.mutable
import scala.io.Source

class AnypointAPIHelper(baseAnypointUrl: String = AnypointAPIHelper.PROD_ENV) {

  import AnypointAPIHelper._

  val MAPPINGS_FILE_NAME: String = "Mappings.md"
  val HOME_FILE_NAME: String = "home.md"
  val ICON_VALID_EXTENSIONS: Array[String] = Array[String]("jpg", "png", "svg")

  /**
   * Posts the credentials to baseAnypointUrl + "/accounts" and returns the access token from the
   * response body, which the other methods take as oauthToken.
   */
  def login(username: String, password: String): String = {
    val client: CoreServicesAPIReferenceClient = new CoreServicesAPIReferenceClient(baseAnypointUrl + "/" + CORE_SERVICES_URL)
    val loginResult: LoginPOSTResponseBody = client.login.post(new LoginPOSTBody(username, password)).getBody
    loginResult.getAccessToken
  }

  def uploadPortalPages(docsFolder: File,
                        groupId: String,
                        artifactId: String,
                        version: String,
                        description: String,
                        maybeFaviconFile: Optional[File],
                        oauthToken: String,
                        logger: Logger): Unit = {
    val client: ExchangexapiClient = new ExchangexapiClient(baseAnypointUrl + "/" + EXCHANGE_URL)
    val portal = client.assets.groupId(groupId).assetId(artifactId).version(version).portal
    val asset = client.assets.groupId(groupId).assetId(artifactId)
    val icon = client.assets.groupId(groupId).assetId(artifactId).icon

    logger.logInfo("Publishing pages.")
    uploadDrafts(docsFolder, portal, asset, description, oauthToken, logger)
    logger.logInfo("Pages published successfully.")
    updateDescription(docsFolder, asset, description, oauthToken, logger)
    logger.logInfo("Description updated successfully.")
    updateFavicon(icon, maybeFaviconFile, oauthToken, logger)
    logger.logInfo("Icon updated successfully.")
    // Reached only after every step above has returned, so an exception from uploadDrafts or
    // updateDescription means the portal is never patched.
    portal.patch(oauthToken)
  }

  private def uploadDrafts(docsFolder: File, portal: Portal, asset: AssetId, description: String, oauthToken: String, logger: Logger) {
    val exchangeInvalidChars = "[\\@|\\*|\\/|\\\\|\\/|\\_|\\+]".r
    // listFiles gives null when the folder is not a readable directory; that becomes an empty
    // array, so nothing is uploaded and no error is raised.
    val files: Array[File] = Option(docsFolder.listFiles()).getOrElse(Array())
    val sortedFiles = mutable.ListBuffer[File]()

    // Pages are uploaded in sorted order, with the mappings page always last
    files.filter(!_.getName.equals(MAPPINGS_FILE_NAME)).sorted.map(sortedFiles += _)
    if (files.map(_.getName).contains(MAPPINGS_FILE_NAME)) {
      sortedFiles += files.filter(_.getName.equals(MAPPINGS_FILE_NAME))(0)
    }

    // Directory names are checked too, but only at this level; a subfolder's entries are checked
    // when the recursion reaches them, after earlier pages may already be uploaded.
    val fileNamesContainSpecialChars: Boolean = sortedFiles.toList.filter(f => exchangeInvalidChars.findAllIn(f.getName).hasNext).size > 0

    if (fileNamesContainSpecialChars & sortedFiles.toList.size > 0) {
      val message: String = "File names cannot contain these characters: @ * + / _ \\\\"
      logger.logError(message)
      throw new RuntimeException(message)
    }

    for (f <- sortedFiles.toList) {
      if (f.isDirectory) {
        // A subfolder is uploaded at its own sorted position, with the same portal and token.
        uploadDrafts(f, portal, asset, description, oauthToken, logger)
      } else {
        val extension: String = FileHelper.getExtension(f)
        // Entries whose FileHelper extension is not ".md" are skipped without a log line.
        if (extension == ".md") {
          val source: Source = Source.fromFile(f, "UTF-8")
          val content: String = try source.mkString finally source.close()
          val fullPath: String = FileHelper.baseName(f)
          logger.logInfo(s"Uploading draft page `${fullPath}`.")
          try {
            // A failure here is wrapped and ends the whole walk; pages already put are not undone.
            portal.draft.pages.pagePath(fullPath).put(content, oauthToken)
          }
          catch {
            case e: ExchangexapiException => {
              throw new RuntimeException(e)
            }
          }
          logger.logInfo(s"Page `${fullPath}` uploaded successfully.")
        }
      }
    }
  }

  def updateDescription(docFiles: File, asset: AssetId, description: String, oauthToken: String, logger: Logger): Unit = {
    // Only a home.md directly inside docFiles enables the patch; without it the method returns
    // silently.
    val homeExists: Boolean = Option(docFiles.listFiles()).getOrElse(Array[File]()).exists(f => f.getName.equals(HOME_FILE_NAME))
    if (homeExists) {
      if (description != null) {
        try {
          asset.patch(new AssetIdPATCHBody().withDescription(description), oauthToken)
        }
        catch {
          case e: Exception => {
            logger.logError("Error while updating the asset's description.")
            throw new RuntimeException(e)
          }
        }
      } else {
        logger.logWarning("Project description not defined in the project's pom.xml. Description update will not be executed")
      }
    }
  }

  def updateFavicon(icon: Icon, maybeFaviconFile: Optional[File], oauthToken: String, logger: Logger) = {
    if (maybeFaviconFile.isPresent) {
      val faviconFile: File = maybeFaviconFile.get
      // The extension is the part of the name after the last dot: "logo.v2.png" gives "png", and a
      // name without a dot has no extension.
      val faviconName: String = faviconFile.getName
      val faviconExtension: String = if (faviconName.contains(".")) faviconName.substring(faviconName.lastIndexOf('.') + 1) else ""
      // The match is case sensitive, so logo.PNG or logo.jpeg take the warning branch.
      if (faviconFile.exists() & ICON_VALID_EXTENSIONS.contains(faviconExtension)) {
        val contentType: String = faviconExtension match {
          case "jpg" => "image/jpeg"
          case "svg" => "image/svg+xml"
          // Only "png" reaches this case, since the check above admits just three extensions.
          case _ => "image/png"
        }
        try {
          // Only ExchangexapiException is caught and logged; an IOException from reading the file
          // still propagates to the caller.
          icon.put(Files.readAllBytes(Paths.get(faviconFile.getAbsolutePath)), contentType, oauthToken)
        } catch {
          case e: ExchangexapiException => {
            logger.logError(s"An error has occurred attempting to update the asset's icon. ${e.getReason}")
          }
        }
      } else {
        logger.logWarning("Invalid icon file configured. Icon update will not be executed.")
      }
    } else {
      logger.logWarning("Property faviconPath was not defined in the project's pom.xml. Icon update will not be executed.")
    }
  }
}

/**
 * Every method defaults to a no-op, so an implementer overrides only the levels it needs, and
 * EmptyLogger drops all messages.
 */
trait Logger {
  def logInfo(message:String) : Unit = {}
  def logWarning(message:String) : Unit = {}
  def logError(message:String) : Unit = {}
}

object EmptyLogger extends Logger {
}

object AnypointAPIHelper {
  val PROD_ENV = "https://anypoint.garletia.com"
  val DEV_ENV = "https://devx.anypoint.garletia.com"
  val EXCHANGE_URL = "exchange/api/v2"
  val CORE_SERVICES_URL = "accounts"

  def isExchangeUrl(url:String): Boolean = {
    url.contains(EXCHANGE_URL)
  }
}
