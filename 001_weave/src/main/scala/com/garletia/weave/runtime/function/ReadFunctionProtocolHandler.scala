/*
 * Turns a protocol name and uri into a SourceProvider for the read function. Each handler claims
 * protocol names through protocols and handles. The default, classpath and url handlers open a
 * path, resource or URL stream directly. The gist and github handlers fetch from GitHub, with
 * basic auth taken from the github_user and github_password environment variables. The gist
 * handler also compiles and runs a small script over the returned JSON to pick out one file's
 * content.
 */
package com.garletia.weave.runtime.function

import java.net.{URL, URLConnection}

import com.garletia.weave.model.DefaultEvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.module.json.reader.JsonReader
import com.garletia.weave.module.reader.SourceProvider
import com.garletia.weave.runtime.WeaveCompiler
import javax.xml.bind.DatatypeConverter

trait ReadFunctionProtocolHandler {

  def handlerId:String

  def protocols:Seq[String] = Seq(handlerId)

  /**
   * Only the incoming name is lowercased, so entries in protocols must already be lowercase;
   * "HTTPS" still matches the url handler.
   */
  def handles(protocol:String):Boolean = protocols.contains(protocol.toLowerCase)

  def createSourceProvider(protocol:String, uri:String):SourceProvider
}

class DefaultProtocolHandler extends ReadFunctionProtocolHandler {
  override def handlerId: String = "default"

  override def createSourceProvider(protocol: String, uri: String): SourceProvider = SourceProvider(uri)
}

object DefaultProtocolHandler extends DefaultProtocolHandler

class ClasspathProtocolHandler extends ReadFunctionProtocolHandler {

  override def handlerId: String = "classpath"

  override def createSourceProvider(protocol: String, uri: String): SourceProvider = {
    SourceProvider(getClass.getClassLoader.getResourceAsStream(uri))
  }
}

class UrlProtocolHandler extends ReadFunctionProtocolHandler {

  override def handlerId: String = "url"

  override def protocols: Seq[String] = Seq("http", "https", "ftp", "file")

  override def createSourceProvider(protocol: String, uri: String): SourceProvider = {
    SourceProvider(new URL(s"$protocol://$uri").openStream())
  }
}

trait BasicAuth {

  def setBasicAuth(connection: URLConnection, username: String, password: String) {
    // The header is added only when both values are present; the pair is base64-encoded from its
    // platform-default bytes.
    if (null != username && null != password) {
      val userPassword: String = username + ":" + password
      val encoding: String = DatatypeConverter.printBase64Binary(userPassword.getBytes)
      connection.setRequestProperty("Authorization", "Basic " + encoding)
    }
  }
}

class GistProtocolHandler extends ReadFunctionProtocolHandler with BasicAuth {

  override def handlerId: String = "gist"

  override def createSourceProvider(protocol: String, uri: String): SourceProvider = {
    // For "abc123/data.json" the gist id is abc123 and data.json names the file; with no slash the
    // whole uri is the id.
    val split: Array[String] = uri.split("/")
    val gistId = split(0)
    val url: URL = new URL("https://api.github.com/gists/" + gistId)
    val connection = url.openConnection()
    val username = System.getenv("github_user")
    val password = System.getenv("github_password")
    setBasicAuth(connection, username, password)
    val inputStream = connection.getInputStream
    val reader = JsonReader(inputStream, "UTF-8")

    val hasFileName = split.size > 1

    val script = if (hasFileName) {
      //If the gist has more than one file, the uri should be: `gist://gistId/fileName` otherwise the gist is obtained from the first file
      s"""%output application/java
---
in0.files."${escapeStringLiteral(split(1))}".content"""
    } else {
      s"""%output application/java
---
in0.files[0].content"""
    }
    // The finally closes the response stream even when compiling or running the script fails.
    val gistContent = try {
      val result = WeaveCompiler.compile(script).getResult
      val resultValue = result.executable.execute(Map("in0" -> reader))
      val context = DefaultEvaluationContext()
      StringType.coerce(resultValue)(context).evaluate()(context).asInstanceOf[String]
    } finally {
      inputStream.close()
    }
    SourceProvider(gistContent)
  }

  /**
   * Escapes the characters that would end or interpolate the quoted selector, so a file name a"b
   * becomes a\"b inside the script.
   */
  private def escapeStringLiteral(value: String): String = value.flatMap {
    case '\\' => "\\\\"
    case '"' => "\\\""
    case '$' => "\\$"
    case c => c.toString
  }
}

class GitHubProtocolHandler extends ReadFunctionProtocolHandler with BasicAuth {

  override def handlerId: String = "github"

  override def createSourceProvider(protocol: String, uri: String): SourceProvider = {
    // Every part is optional and an absent group comes back null; "alice@repo:dir/t.wev#dev" gives
    // user alice, repository repo, path dir/t.wev and branch dev.
    val Pattern = """(?:([^@:#]*)@)?(?:([^:#]*):)?([^#]*)(?:#(.*))?""".r
    uri match {
      case Pattern(user, repository, path, branch) =>
        val url = buildURL(user, repository, path, branch)
        val connection = url.openConnection()
        setBasicAuth(connection, System.getenv("github_user"), System.getenv("github_password"))
        SourceProvider(connection.getInputStream)
      case _ => throw new IllegalArgumentException("Please provide a valid github uri using the format: <user>@<repo>:<path>#<branch>")
    }
  }

  def buildURL(user: String, repository: String, path: String, branch: String): URL = {
    val builder = new StringBuilder("https://raw.githubusercontent.com")
    tryToAppend(user, "github_protocol_user", "example-user", builder)
    tryToAppend(repository, "github_protocol_repository", "test", builder)
    tryToAppend(branch, "github_protocol_branch", "master", builder)
    tryToAppend(path, "github_protocol_path", "transform.wev", builder)
    val url = new URL(builder.toString())
    url
  }

  /**
   * A null segment falls back to the named environment variable and then to the default. The
   * builder is changed in place, and the returned Option is ignored.
   */
  private def tryToAppend(str: String, sysProp: String, default: String = "", builder: StringBuilder) = Option(str).orElse(Option(System.getenv(sysProp))).orElse(Some(default)).map(x => builder.append("/").append(x))
}
