/*
 * Round-trip tests across the JSON, XML, CSV and Java formats. Each case reads input through a
 * format looked up by MIME type, writes the resulting value through another format, and compares
 * the output text. Options are set on the reader or writer before use, and fixed option sets keep
 * indentation and line separators out of the expected strings.
 */
package com.garletia.weave.module

import _root_.java.io.ByteArrayOutputStream

import com.garletia.weave.model.capabilities.UnknownLocationCapable
import com.garletia.weave.model.structure.schema.DefaultSchema
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.values.{ArrayValue, KeyValue, KeyValuePairValue, ObjectValue, SchemaValue, StringValue, Value}
import com.garletia.weave.model.{DefaultEvaluationContext, EvaluationContext}
import com.garletia.weave.module.exception.InvalidOptionValueException
import com.garletia.weave.module.json.reader.JsonReaderException
import com.garletia.weave.module.json.writer.JsonDuplicateKeyException
import com.garletia.weave.module.reader.{SeekableStream, SourceProvider}
import com.garletia.weave.module.xml.reader.{XmlLocation, XmlParsingException}
import com.garletia.weave.parser.location.UnknownLocation
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class DataFormatsTest extends AnyFreeSpec with Matchers {

  implicit val ctx: EvaluationContext = DefaultEvaluationContext()

  /**
   * Looks formats up by content type; .get throws when none is registered, which fails the test.
   */
  private def format(mime: String): DataFormat = DataFormatManager.byContentType(mime).get

  private def read(mime: String, text: String, options: (String, Any)*): Value[_] = {
    val reader = format(mime).reader(SourceProvider(text))
    // Options are applied before root is called, so they take effect during the parse.
    options.foreach { case (name, value) => reader.setOption(UnknownLocation, name, value) }
    reader.root("payload")
  }

  /**
   * Calls the writer in its required order: options, startDocument, writeValue, endDocument, then
   * close. After that the bytes are decoded as UTF-8.
   */
  private def write(mime: String, value: Value[_], options: (String, Any)*): String = {
    val os = new ByteArrayOutputStream()
    val writer = format(mime).writer(Some(os))
    options.foreach { case (name, v) => writer.setOption(UnknownLocation, name, v) }
    writer.startDocument(UnknownLocationCapable)
    writer.writeValue(value)
    writer.endDocument(UnknownLocationCapable)
    writer.close()
    os.toString("UTF-8")
  }

  /**
   * Builds an object with a single member, used here to wrap records under XML element names.
   */
  private def obj(key: String, value: Value[_]): ObjectValue =
    ObjectValue(Seq(KeyValuePairValue(KeyValuePair(KeyValue(key), value))), UnknownLocationCapable)

  /**
   * With indent and the XML declaration off, outputs compare as single-line strings.
   */
  private val flatXml = Seq("indent" -> false, "writeDeclaration" -> false)
  private val flatJson = Seq("indent" -> false)
  /**
   * Fixes the line separator so the expected CSV text does not vary by platform.
   */
  private val unixCsv = Seq("lineSeparator" -> "\n")

  "a JSON document is written back as XML and as CSV" in {
    val doc = read("application/json", """{"root": {"a": "1", "b": ["x", "y"]}}""")
    write("application/xml", doc, flatXml: _*) shouldBe "<root><a>1</a><b>x</b><b>y</b></root>"
    val rows = read("application/json", """[{"name": "a", "n": 1}, {"name": "b", "n": 2.5}]""")
    write("application/csv", rows, unixCsv: _*) shouldBe "name,n\na,1\nb,2.5\n"
  }

  "an XML document is written back as JSON and as CSV" in {
    val doc = read("application/xml", "<root><a>t</a><a>u</a><b>v</b></root>")
    // The repeated XML element a becomes one JSON array, because duplicateKeyAsArray is on by
    // default.
    write("application/json", doc, flatJson: _*) shouldBe """{"root":{"a":["t","u"],"b":"v"}}"""
    val table = read("application/xml", "<rows><row><a>1</a><b>2</b></row><row><a>3</a><b>4</b></row></rows>")
    // The rows are unwrapped by hand: the root object rows holds repeated row members, and
    // allValuesOf gathers them into the array the CSV writer is given.
    val rowsObject = table.evaluate.asInstanceOf[ObjectSeq].valueOf(KeyValue("rows")).get
    val rows = rowsObject.evaluate.asInstanceOf[ObjectSeq].allValuesOf(KeyValue("row")).get
    write("application/csv", ArrayValue(rows, UnknownLocationCapable), unixCsv: _*) shouldBe "a,b\n1,2\n3,4\n"
  }

  "an XML file read through its index takes a root with xsi:nil as null" in {
    val file = _root_.java.io.File.createTempFile("nil", ".xml")
    file.deleteOnExit()
    _root_.java.nio.file.Files.write(file.toPath, "<root xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"><a>1</a></root>".getBytes("UTF-8"))
    // The file is read through a SeekableStream rather than as text; xsi:nil on the root makes its
    // value null even though the element has a child.
    val doc = format("application/xml").reader(SourceProvider(SeekableStream(file), _root_.java.nio.charset.StandardCharsets.UTF_8)).root("payload")
    write("application/json", doc, flatJson: _*) shouldBe """{"root":null}"""
  }

  "a CSV document is written back as JSON and as XML" in {
    val records = read("application/csv", "name,n\na,1\nb,2\n")
    // CSV values are read as strings, so n comes out quoted in the JSON.
    write("application/json", records, flatJson: _*) shouldBe """[{"name":"a","n":"1"},{"name":"b","n":"2"}]"""
    write("application/xml", obj("rows", obj("row", records)), flatXml: _*) shouldBe
      "<rows><row><name>a</name><n>1</n></row><row><name>b</name><n>2</n></row></rows>"
  }

  "an object is written as one CSV row, and a quoted CSV value ending in an escaped escape ends at its quote" in {
    write("application/csv", read("application/json", """{"name": "a", "n": 1}"""), unixCsv: _*) shouldBe "name,n\na,1\n"
    for (streaming <- Seq(false, true)) {
      // The first quoted value is x followed by an escaped backslash. Both the streaming and
      // non-streaming readers must end that value at the closing quote rather than read the quote
      // as escaped.
      write("application/json", read("application/csv", "a,b\n\"x\\\\\",y\nz,w\n", "streaming" -> streaming), flatJson: _*) shouldBe
        """[{"a":"x\\","b":"y"},{"a":"z","b":"w"}]"""
    }
  }

  "Java maps, lists and beans are read into values, and values are written as Java objects and beans" in {
    val javaMap = new _root_.java.util.LinkedHashMap[String, Any]()
    javaMap.put("a", 1)
    javaMap.put("b", _root_.java.util.Arrays.asList("x", "y"))
    javaMap.put("c", new DataFormatsTestBean)
    val value = format("application/java").reader(SourceProvider(javaMap)).root("payload")
    // The bean is read through its getter, so it appears as an object with name n.
    write("application/json", value, flatJson: _*) shouldBe """{"a":1,"b":["x","y"],"c":{"name":"n"}}"""
    val writer = format("application/java").writer(None)
    writer.writeValue(read("application/json", """{"a": [1, 2.5], "b": true}"""))
    // With no schema class, objects become maps and arrays become lists, shown here through their
    // toString.
    writer.result.toString shouldBe "{a=[1, 2.5], b=true}"
    // A schema naming the bean class makes the writer build that bean and set name through its
    // setter.
    val beanClass = SchemaValue(new DefaultSchema().withClass(StringValue(classOf[DataFormatsTestBean].getName)), UnknownLocationCapable)
    val beanWriter = format("application/java").writer(None)
    beanWriter.writeValue(ObjectValue(ObjectSeq(Seq(KeyValuePairValue(KeyValuePair(KeyValue("name"), StringValue("z"))))), UnknownLocationCapable, Some(beanClass)))
    beanWriter.result.asInstanceOf[DataFormatsTestBean].getName shouldBe "z"
  }

  "options change what is read and written" - {
    "CSV separator, header and quoting" in {
      val records = read("application/csv", "a;b\nc;d\n", "separator" -> ";", "header" -> false)
      // With header off, the reader names the columns column_0 and column_1, and the writer prints
      // those names as the header line.
      write("application/csv", records, unixCsv ++ Seq("separator" -> "|", "quoteValues" -> true): _*) shouldBe
        "column_0|column_1\n\"a\"|\"b\"\n\"c\"|\"d\"\n"
    }
    "CSV body start line without a header" in {
      val records = read("application/csv", "skip\na\nb\nc\n", "header" -> false, "bodyStartLineNumber" -> 2)
      write("application/csv", records, unixCsv: _*) shouldBe "column_0\na\nb\nc\n"
    }
    "JSON indent and duplicate keys" in {
      val xml = "<root><a>t</a><a>u</a></root>"
      // Indent is on by default: each level adds two spaces, and the repeated a becomes an
      // indented array.
      write("application/json", read("application/xml", xml)) shouldBe "{\n  \"root\": {\n    \"a\": [\n      \"t\",\n      \"u\"\n    ]\n  }\n}"
      a[JsonDuplicateKeyException] should be thrownBy write("application/json", read("application/xml", xml), "duplicateKeyAsArray" -> false)
    }
    "XML inline close of empty elements, within its listed values" in {
      val doc = read("application/json", """{"root": {"a": ""}}""")
      write("application/xml", doc, flatXml :+ ("inlineCloseOn" -> "empty"): _*) shouldBe "<root><a/></root>"
      write("application/xml", doc, flatXml: _*) shouldBe "<root><a></a></root>"
      // always is not among the accepted values for inlineCloseOn, so the writer rejects it.
      an[InvalidOptionValueException] should be thrownBy write("application/xml", doc, "inlineCloseOn" -> "always")
    }
  }

  "a malformed input fails with the format's own located error" - {
    "JSON" in {
      val e = the[JsonReaderException] thrownBy read("application/json", "{\n  \"a\": }")
      (e.location.line, e.location.column) shouldBe ((2, 8))
    }
    "XML" in {
      val e = the[XmlParsingException] thrownBy read("application/xml", "<a>\n<b></a>")
      e.location.asInstanceOf[XmlLocation].line shouldBe 2
    }
  }
}

/**
 * Starts with name n and has a getter and setter pair, so it can be read as a bean and built as
 * one.
 */
class DataFormatsTestBean {
  private var name = "n"

  def getName: String = name

  def setName(value: String): Unit = name = value
}
