/*
 * Maps a protocol name to a strategy that turns the rest of a read URI into a SourceProvider. Each
 * handler has an id, a list of protocol names it accepts (by default only its id), and a factory
 * method. The default, classpath and URL handlers open local, resource or java.net.URL streams.
 * The gist and GitHub handlers fetch remote content over HTTPS and add Basic authentication when
 * the github_user and github_password environment variables are both set. The gist handler also
 * runs a small transformation script on the gist's JSON to pull out one file's content.
 */
package com.garletia.weave.engine.function

import java.net.{URL, URLConnection}

import com.garletia.weave.engine.Engine
import com.garletia.weave.reader.SourceProvider
import com.garletia.weave.reader.json.JsonReader
import javax.xml.bind.DatatypeConverter

import scala.collection.Seq

trait ReadFunctionProtocolHandler {

  def handlerId: String

  def protocols: Seq[String] = Seq(handlerId)

  /**
   * Only the incoming name is lowercased, so "HTTP" matches "http", but an entry in protocols that
   * has uppercase letters can never match.
   */
  def handles(protocol: String): Boolean = protocols.contains(protocol.toLowerCase())

  def createSourceProvider(protocol: String, uri: String) : SourceProvider
}

/**
  * The default protocol handler, if the uri doesn't specify any protocol
  * it will be resolved locally.
  */
class DefaultProtocolHandler extends ReadFunctionProtocolHandler {

  override def handlerId: String = "default"

  override def createSourceProvider(protocol: String, uri: String): SourceProvider = SourceProvider(uri)
}

object DefaultProtocolHandler extends DefaultProtocolHandler

/**
  * The `classpath` based protocol handler. It resolves the io operation as a resource stream.
  */
class ClasspathProtocolHandler extends ReadFunctionProtocolHandler {

  override def handlerId: String = "classpath"

  override def createSourceProvider(protocol: String, uri: String): SourceProvider = {
    // The loader that loaded this class is tried first, then the thread context loader; the error
    // is thrown only when both return null.
    val resourceAsStream = Option(getClass.getClassLoader.getResourceAsStream(uri))
      .orElse(Option(Thread.currentThread().getContextClassLoader.getResourceAsStream(uri)))
      .getOrElse(throw new RuntimeException("Unable to find resource: " + uri + "."))
    SourceProvider(resourceAsStream)
  }
}

/**
  * A wild card url protocol handler. It resolves the URL using the `java.net.URL` class.
  */
class UrlProtocolHandler extends ReadFunctionProtocolHandler {

  override def handlerId: String = "url"

  /**
   * This replaces the default list, so the id "url" itself is not one of the accepted protocol
   * names.
   */
  override def protocols = Seq("http", "https", "ftp", "file")

  override def createSourceProvider(protocol: String, uri: String): SourceProvider = {
    val inputStream = new URL(uri).openStream()
    SourceProvider(inputStream)
  }
}

trait BasicAuth {

  def setBasicAuth(connection: URLConnection, username: String, password: String): Unit = {
    // No header is set unless both credentials are present.
    if (username != null && password != null) {
      val userPassword = username + ":" + password
      val encoding = DatatypeConverter.printBase64Binary(userPassword.getBytes)
      connection.setRequestProperty("Authorization", "Basic " + encoding)
    }
  }
}

class GistProtocolHandler extends ReadFunctionProtocolHandler with BasicAuth{

  override def handlerId: String = "gist"

  override def createSourceProvider(protocol: String, uri: String): SourceProvider = {
    // The first path segment is the gist id, and an optional second segment names the file inside
    // the gist.
    val split: Array[String] = uri.split("/")
    val gistId = split(0)

    val url = new URL("https://api.github.com/gists/" + gistId)
    val connection = url.openConnection
    val username = System.getenv("github_user")
    val password = System.getenv("github_password")
    setBasicAuth(connection, username, password)
    val reader: JsonReader = JsonReader(connection.getInputStream, "UTF-8")
    val hasFileName = split.size > 1
    // A file name selects that entry under files; without one, the first file in the gist is used.
    val script = if (hasFileName) {
      val fileName = split(1)
      s"""%output application/java
          |---
          |in0.files."$fileName".content""".stripMargin
    } else {
      s"""%output application/java
          |---
          |in0.files[0].content""".stripMargin
    }
    // The first element of the execution result holds the extracted content, and its string form
    // becomes the source.
    val gistContent: String = Engine(script).execute(reader)._1.toString
    SourceProvider(gistContent)
  }
}

class GitHubProtocolHandler extends ReadFunctionProtocolHandler with BasicAuth{

  override def handlerId: String = "github"

  override def createSourceProvider(protocol: String, uri: String): SourceProvider = {
    // Example: "octo@repo:dir/a.wev#dev" gives user octo, repository repo, path dir/a.wev, branch
    // dev; groups that are absent come back as null.
    val pattern = "(?:([^@:#]*)@)?(?:([^:#]*):)?([^#]*)(?:#(.*))?".r

    val inputStream = uri match {
      case pattern(user, repository, path, branch) =>
        val url = buildURL(user, repository, path, branch)
        val connection: URLConnection = url.openConnection()

        val username = System.getenv("github_user")
        val password = System.getenv("github_password")
        setBasicAuth(connection, username, password)
        connection.getInputStream
      case _ => throw new IllegalArgumentException("Please provide a valid github uri using the format: <user>@<repo>:<path>#<branch>")
    }
    SourceProvider(inputStream)
  }

  def buildURL(user: String, repository: String, path: String, branch: String): URL = {
    // e.g. https://raw.githubusercontent.com/<user>/<repository>/<branch>/<path>
    val builder: StringBuilder = new StringBuilder("https://raw.githubusercontent.com")

    // Takes the given value, then the named environment variable, then the default, and always
    // appends a "/" segment.
    def tryToAppend(str: String, sysProp: String, default: String = "") = {
      Option(str).orElse(Option(System.getenv(sysProp))).orElse(Some(default)).map{ s => builder.append("/").append(s) }
    }

    tryToAppend(user, "github_protocol_user", "weave-user")
    tryToAppend(repository, "github_protocol_repository", "test")
    tryToAppend(branch, "github_protocol_branch", "master")
    tryToAppend(path, "github_protocol_path", "transform.wev")

    val url: URL = new URL(builder.toString())

    url
  }
}
