package com.garletia.weave.mule.utils

import java.io.{ ByteArrayInputStream, File, InputStream }
import java.nio.charset.Charset
import java.util.concurrent.Callable
import javax.xml.stream.XMLStreamReader

import com.google.common.cache.{ Cache, CacheBuilder, CacheLoader }
import com.garletia.weave.interpreted.InterpretedExecutableWeave
import com.garletia.weave.module.ConfigurableReaderWriter
import com.garletia.weave.exception.InvalidOptionException
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.runtime.WeaveCompiler
import com.garletia.weave.sdk.{ ParsingContextFactory, WeaveResourceFactory }
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.{InvalidSourceException, JavaModule, Module, ModuleManager}
import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.mule.WeaveInputConfiguration
import com.garletia.weave.mule.function.{ FlowRefLookupFunctionValue, MVELBridgeFunctionValue, PropertyAccessFunctionValue }
import com.garletia.weave.parser.location.UnknownLocation
import com.garletia.weave.mule.reader.MessageCollectionPayloadReader
import com.garletia.weave.mule.value.{ MessageCollectionObjectValue, MessageCollectionPropertyAccessorValue, MulePropertyAccessorValue, MuleRecordVarPropertyValue }
import com.garletia.weave.module.reader.{AutoPersistedOutputStream, DefaultAutoPersistedOutputStream, Reader, SeekableStream, SourceProvider}
import com.garletia.weave.module.pojo.reader.JavaLocation
import org.apache.commons.logging.LogFactory
import org.mule.api.el.ExpressionLanguage
import org.mule.api.transformer.DataType
import org.mule.api.transport.PropertyScope
import org.mule.api.{ DefaultMuleException, MuleContext, MuleEvent, MuleMessage, MuleMessageCollection }
import org.mule.el.mvel.{ DelegateVariableResolverFactory, GlobalVariableResolverFactory, MVELExpressionLanguage, MessageVariableResolverFactory, StaticVariableResolverFactory }
import org.mule.transformer.types.DataTypeFactory
import org.mule.module.xml.transformer.XmlToOutputHandler
import org.mule.mvel2.ast.Function
import org.mule.mvel2.integration.VariableResolverFactory

import scala.collection.JavaConversions
import org.mule.api.transport.OutputHandler
/**
 * Helper to create Weave readers and variable contexts corresponding with a certain
 * Mule Message
 */

object MuleWeaveFactory {

  private val logger = LogFactory.getLog(MuleWeaveFactory.getClass)

  class WeaveCacheLoader extends CacheLoader[(String, Set[String]), InterpretedExecutableWeave] {
    override def load(key: (String, Set[String])): InterpretedExecutableWeave = {
      compile(key._1, key._2)
    }
  }
  /**
   * Compiled scripts are cached by the full script text and the names it may read, so identical
   * scripts share one compiled tree; at most 1000 distinct scripts are kept. A failing compilation
   * is not cached and surfaces wrapped by the cache on every call.
   */
  val mappingsCache = CacheBuilder.newBuilder().maximumSize(1000).build(new WeaveCacheLoader)
  def createExecutable(transform: String, names: Iterable[String]): InterpretedExecutableWeave = {
    val compiled = mappingsCache.get((transform, names.toSet))
    // Each run gets its own executable, so a debugger attached to one run is not kept by the next.
    new InterpretedExecutableWeave(compiled.executableDocument, compiled.astDocument)
  }

  /**
   * Compiles a script that reads the given names as inputs besides those it declares. Throws a
   * CompilationException located at the first error.
   */
  def compile(transform: String, names: Iterable[String]): InterpretedExecutableWeave = {
    val context = ParsingContextFactory.createMappingParsingContext()
    names.foreach(name => context.addImplicitInput(name, None))
    WeaveCompiler.compileWithNoCheck(WeaveResourceFactory.fromContent(transform), NameIdentifier.anonymous)(context)
      .getResult().executable().asInstanceOf[InterpretedExecutableWeave]
  }

  /**
   * Create a Reader from a message and a Mule Context. This method will use the mime type defined on the mule message
   * in order to get the correct Reader. It will delegate to the Java Reader if a Reader for the Mule Message mime type
   * can't be found
   * @param message Mule Message that needs a reader
   * @param muleContext the Mule Context
   * @return A Reader object capable of reading the Mule Message
   */
  def createPayloadReader(message: MuleMessage, muleContext: MuleContext, event: MuleEvent, payloadConfiguration: Option[WeaveInputConfiguration] = None): Reader = {
    // Collections get a dedicated reader, and payloadConfiguration and the message mime type are
    // ignored for them.
    message match {
      case collection: MuleMessageCollection =>
        new MessageCollectionPayloadReader(collection, muleContext, event)
      case _ =>
        var mimeType: Option[String] = None
        var maybeModule: Option[Module] = None

        // The configured mime type takes precedence over the message data type. mimeType always
        // starts as None here, so only payloadConfiguration decides this branch.
        if (mimeType.isEmpty && payloadConfiguration.isDefined) {
          mimeType = payloadConfiguration.get.mimeType
        }
        if (mimeType.isEmpty) {
          mimeType = Option(message.getDataType.getMimeType)
        }

        if (mimeType.isDefined) {
          // Resolve the Module by the resolved mime type
          maybeModule = ModuleManager.byContentType(mimeType.get)
        }

        if (maybeModule.isEmpty) {
          if (mimeType.isDefined) {
            logger.info(s"MimeType was not resolved '${mimeType.get}' delegating to Java.")
          } else {
            logger.info(s"No mimeType was defined delegating to Java.")
          }
        }

        // Build the Reader
        val payloadModule: Module = maybeModule.getOrElse(JavaModule)
        // Charset.forName throws if the message encoding is null or unsupported, before any reader
        // is built.
        val charset = Charset.forName(message.getEncoding)

        val payload = message.getPayload

        val input = replacePayloadIfRequired(message, payload, charset, muleContext, event)
        createReader(input, charset, payloadModule, muleContext, event, payloadConfiguration)
    }
  }

  /**
   * Sometimes the payload is a Stream that can only be consumed once
   * We need to make sure it's replaced by a cursor if that's the case
   * which is "Seekable"
   */
  def replacePayloadIfRequired(message: MuleMessage, payload: AnyRef, charset: Charset, context: MuleContext, event: MuleEvent): AnyRef = {
    //We need to materialize something in order to be able to re-read it again.
    //We will materialize in a reiterable Stream and not a stream.
    def replaceInputStream(is: InputStream): SeekableStream = {
      val stream = SeekableStream.apply(is)
      message.setPayload(stream, message.getDataType)
      stream
    }

    // An existing SeekableStream is returned unchanged, so repeated calls never wrap it again.
    // Other stream-like payloads are wrapped and written back to the message, so later consumers
    // read the seekable copy and not the already consumed original.
    payload match {
      case seekable: SeekableStream => seekable
      case is: InputStream => replaceInputStream(is)
      case xml: XMLStreamReader => replaceInputStream(toInputStream(xml, charset, context, event))
      case outHandler: OutputHandler => replaceInputStream(toInputStream(outHandler, charset, context, event))
      // Any other payload, including String and byte arrays, is returned as-is and the message is
      // left untouched.
      case _ => payload
    }
  }

  /**
   * Creates a new reader for the module
   * @param source the source for the reader
   * @param charset the charset to use.
   * @param module the module of the reader
   * @param context the mule context
   * @param properties the configured properties for the reader
   * @return a new Reader for the module.
   */
  def createReader(source: Any, charset: Charset, module: Module, context: MuleContext, event: MuleEvent, properties: Option[WeaveInputConfiguration] = None): Reader = {

    // Only streamable modules get a charset-aware provider; non-streamable modules receive the raw
    // source object.
    val reader: Reader = if (module.streamable) {
      source match {
        case content: String => module.reader(SourceProvider(content))
        case is: InputStream => module.reader(SourceProvider(is, charset))
        case f: File => module.reader(SourceProvider(f, charset))
        // Sources that are not String, InputStream or File are converted through Mule transformers
        // only when the reader asks for an InputStream.
        case other => module.reader(new MuleTransformerAwareSourceProvider(other, charset, context, event))
      }
    } else {
      module.reader(SourceProvider(source))
    }
    configure(module.readerOptions, reader, properties)
    reader
  }

  /**
   * Configure a reader/writer with a set of properties.
   * Every property must be a valid option of the ReaderWriter, otherwise an InvalidOptionException is thrown.
   */
  def configure(validOptions: Map[String, ModuleOption], reader: ConfigurableReaderWriter, properties: Option[WeaveInputConfiguration]): Unit = {
    properties match {
      case Some(config) =>
        // This stops at the first unknown option. Options applied before it stay set on the
        // reader, and the exception lists every valid option name.
        config.properties.foreach {
          case (optionName, value) =>
            validOptions.get(optionName) match {
              case Some(_) =>
                reader.setOption(UnknownLocation, optionName, value)
              case None =>
                throw new InvalidOptionException(UnknownLocation, optionName, Some(validOptions.keys.toSeq))
            }
        }
      case None =>
    }
  }

  /**
   * Creates a variable context for the Mule Message
   * @param muleContext current Mule Context
   * @param muleMessage Mule Message
   * @param inputConfiguration input configurations by variable
   * @return the variables by name
   */
  def createVariableContext(muleContext: MuleContext, muleMessage: MuleMessage, event: MuleEvent, inputConfiguration: Map[String, WeaveInputConfiguration] = Map()): Map[String, Value[_]] = {
    val language: ExpressionLanguage = muleContext.getExpressionLanguage
    var defaultContext: Map[String, Value[_]] = Map(
      // Adding current Flow from Mule Message
      "lookup" -> new FlowRefLookupFunctionValue(muleContext, muleMessage),
      "p" -> new PropertyAccessFunctionValue(muleContext),
      "flowVars" -> new MulePropertyAccessorValue(PropertyScope.INVOCATION, inputConfiguration, new JavaLocation("flowVars"), muleMessage, muleContext, event),
      "sessionVars" -> new MulePropertyAccessorValue(PropertyScope.SESSION, inputConfiguration, new JavaLocation("sessionVars"), muleMessage, muleContext, event),
      "recordVars" -> new MuleRecordVarPropertyValue(muleMessage, muleContext, new JavaLocation("recordVars")),
      "inboundProperties" -> new MulePropertyAccessorValue(PropertyScope.INBOUND, inputConfiguration, new JavaLocation("inboundProperties"), muleMessage, muleContext, event),
      "outboundProperties" -> new MulePropertyAccessorValue(PropertyScope.OUTBOUND, inputConfiguration, new JavaLocation("outboundProperties"), muleMessage, muleContext, event))

    muleMessage match {
      case messageCollection: MuleMessageCollection =>
        val messageLocation: JavaLocation = new JavaLocation("messageCollection")
        // The messageCollection entry exists only when the message is a collection.
        defaultContext ++= Map(
          "messageCollection" -> new MessageCollectionObjectValue(messageLocation, Map(
            "flowVars" -> new MessageCollectionPropertyAccessorValue(PropertyScope.INVOCATION, messageLocation.child("flowVars"), messageCollection, muleContext, event),
            "sessionVars" -> new MessageCollectionPropertyAccessorValue(PropertyScope.SESSION, messageLocation.child("sessionVars"), messageCollection, muleContext, event),
            "inboundProperties" -> new MessageCollectionPropertyAccessorValue(PropertyScope.INBOUND, messageLocation.child("inboundProperties"), messageCollection, muleContext, event),
            "outboundProperties" -> new MessageCollectionPropertyAccessorValue(PropertyScope.OUTBOUND, messageLocation.child("outboundProperties"), messageCollection, muleContext, event)
          )))
      case _ =>
    }

    language match {
      case mvel: MVELExpressionLanguage =>
        val functions: java.util.Map[String, Function] = mvel.getGlobalFunctions
        val accessor = new VariableResolverFactoryAccessor(mvel, muleMessage, muleContext)
        // These entries are added after the defaults, so a global MVEL function whose name matches
        // a default key such as "p" or "lookup" replaces that default.
        defaultContext ++= JavaConversions.mapAsScalaMap(functions).mapValues { f =>
          new MVELBridgeFunctionValue(mvel.getParserConfiguration, accessor.createVariableResolverFactory(), muleContext.getExecutionClassLoader, f)
        }
      case _ =>
    }
    defaultContext
  }

  /**
   * Creates an InputStream from the given data.
   */
  def toInputStream(source: Any, charset: Charset, context: MuleContext, event: MuleEvent): InputStream = {
    source match {
      case handler: OutputHandler =>
        // The handler writes its whole content into the persisted stream before any of it is read
        // back.
        val outputStream: DefaultAutoPersistedOutputStream = new DefaultAutoPersistedOutputStream
        handler.write(event, outputStream)
        outputStream.getInputStream
      case persistedStream: AutoPersistedOutputStream => persistedStream.getInputStream
      case rw: XMLStreamReader =>
        val xmlToOutputHandler = context.getRegistry.lookupObject(classOf[XmlToOutputHandler]).asInstanceOf[XmlToOutputHandler]
        // The registry lookup returns null when no XmlToOutputHandler is registered. This makes
        // that case fail with a clear Mule exception instead of a NullPointerException.
        if (xmlToOutputHandler == null) {
          throw new DefaultMuleException("Missing transformer XmlToOutputHandler")
        }
        val transform = xmlToOutputHandler.transform(source)
        val fromObject = DataTypeFactory.createFromObject(transform)
        val toStringTransformer = context.getRegistry.lookupTransformer(fromObject, DataTypeFactory.create(classOf[String]))
        // The XML is turned into a String first and then encoded with the message charset, so the
        // bytes follow that charset and not the encoding declared in the XML.
        new ByteArrayInputStream(toStringTransformer.transform(transform).toString.getBytes(charset))
      // Byte arrays are used unchanged, and no charset conversion is applied.
      case value: Array[Byte] => new ByteArrayInputStream(value)
      case _ =>
        // The fallback needs a registered transformer from the source's runtime class to String.
        // Without one, this fails with InvalidSourceException.
        val sourceDataType: DataType[_] = DataTypeFactory.create(source.getClass())
        val targetDataType: DataType[_] = DataTypeFactory.create(classOf[String])
        val transformer = context.getRegistry.lookupTransformer(sourceDataType, targetDataType)
        if (transformer == null) {
          throw new InvalidSourceException(s"Invalid input ${source.getClass} can not be transformed as InputStream.")
        }
        val str = transformer.transform(source, charset.name()).toString
        new ByteArrayInputStream(str.getBytes(charset))
    }
  }

  /**
   * Source provider that converts its source to an InputStream through Mule transformers when read.
   * @param source the content to provide
   */
  class MuleTransformerAwareSourceProvider(source: Any, val charset: Charset, context: MuleContext, event: MuleEvent) extends SourceProvider {

    /**
     * Conversion runs again on every call, so an OutputHandler source is written out again each
     * time.
     */
    override def asInputStream: InputStream = toInputStream(source, this.charset, context, event)

    override def underling: AnyRef = source.asInstanceOf[AnyRef]
  }
}

class VariableResolverFactoryAccessor(mVELExpressionLanguage: MVELExpressionLanguage, muleMessage: MuleMessage, muleContext: MuleContext) {

  /**
   * Lazy, so the factory is built only when the first MVEL function is bridged. Every bridge made
   * from one accessor then shares this single instance.
   */
  lazy val resolverFactory = createResolverFactory(this.mVELExpressionLanguage, muleMessage, muleContext)

  def createVariableResolverFactory(): VariableResolverFactory = {
    resolverFactory
  }

  def createResolverFactory(mVELExpressionLanguage: MVELExpressionLanguage, muleMessage: MuleMessage, muleContext: MuleContext): DelegateVariableResolverFactory = {
    new DelegateVariableResolverFactory(createGlobalContext(mVELExpressionLanguage, muleContext),
      new MessageVariableResolverFactory(mVELExpressionLanguage.getParserConfiguration, muleContext, muleMessage))
  }

  private def createGlobalContext(mVELExpressionLanguage: MVELExpressionLanguage, muleContext: MuleContext): DelegateVariableResolverFactory = {
    // The global factory is built once per MuleContext. A later call with a different
    // MVELExpressionLanguage for the same context gets the factory built from the first one.
    VariableResolverFactoryAccessor.globalContextCache.get(muleContext, new Callable[DelegateVariableResolverFactory] {
      override def call(): DelegateVariableResolverFactory = {
        new DelegateVariableResolverFactory(
          new StaticVariableResolverFactory(mVELExpressionLanguage.getParserConfiguration, muleContext),
          new GlobalVariableResolverFactory(mVELExpressionLanguage.getAliases, mVELExpressionLanguage.getGlobalFunctions,
            mVELExpressionLanguage.getParserConfiguration, muleContext))
      }
    })
  }
}

object VariableResolverFactoryAccessor {

  /**
   * Keys are weak, so Guava compares MuleContext instances by identity and drops an entry once its
   * context is garbage collected. At most 10 contexts are held.
   */
  val globalContextCache: Cache[MuleContext, DelegateVariableResolverFactory] = CacheBuilder.newBuilder().weakKeys().maximumSize(10).build[MuleContext, DelegateVariableResolverFactory]()
}
