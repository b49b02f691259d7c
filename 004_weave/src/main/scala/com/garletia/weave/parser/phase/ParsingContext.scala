package com.garletia.weave.parser.phase

import com.garletia.weave.module.{EmptyModuleProxyBuilderManager, ModuleProxyBuilderManager}
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.{MessageCollector, UnableToResolveModule}
import com.garletia.weave.sdk._
import com.garletia.weave.ts.WeaveType

import scala.collection.mutable

/**
  * The state one parse shares among its phases: the messages, the sdk, the implicit imports and
  * inputs, and the parser of the modules it imports. A copy keeps the module parser (and its
  * caches) and the version, and starts with no implicit imports, inputs or output.
  *
  * @param version the sdk version; without one only the system operators are known
  */
case class ParsingContext(dependencyParser: DependencyParser = new DependencyParser(SdkWeaveResourceResolver, EmptyModuleProxyBuilderManager),
                          messageCollector: MessageCollector = new MessageCollector(),
                          resourceProvider: ResourceProvider = ClassLoaderResourceProvider,
                          version: Option[String] = None) {

  private var _weaveSdk: Option[WeaveSdk] = None

  private val _implicitImports = mutable.ListBuffer[String]()

  private val _implicitInputs = mutable.LinkedHashMap[String, Option[WeaveType]]()

  var implicitOutputMimeType: Option[String] = None

  def weaveSdk: WeaveSdk = {
    if (_weaveSdk.isEmpty) {
      _weaveSdk = Some(version.map(SdkManager.getSdk(_, this)).getOrElse(WeaveSdkImpl()))
    }
    _weaveSdk.get
  }

  def weaveSdk_=(sdk: WeaveSdk): Unit = _weaveSdk = Some(sdk)

  def moduleParserManager: DependencyParser = dependencyParser

  def addImplicitImport(moduleName: String): Unit = {
    if (!_implicitImports.contains(moduleName)) {
      _implicitImports += moduleName
    }
  }

  def implicitImports: Seq[String] = _implicitImports

  def addImplicitInput(name: String, weaveType: Option[WeaveType]): Unit = _implicitInputs.put(name, weaveType)

  def implicitInputs: Map[String, Option[WeaveType]] = _implicitInputs.toMap

  /**
    * Names kept in the order they were added.
    */
  def implicitInputNames: Seq[String] = _implicitInputs.keys.toSeq

  def getScopeGraphForModule(name: NameIdentifier): PhaseResult[ScopeGraphResult[ModuleNode]] = {
    dependencyParser.scopeCheckModule(name, this).getOrElse(unresolvedModule(name))
  }

  def getTypeCheckingForModule(name: NameIdentifier): PhaseResult[TypeCheckingResult[ModuleNode]] = {
    dependencyParser.typeCheckModule(name, this).getOrElse(unresolvedModule(name))
  }

  private def unresolvedModule(name: NameIdentifier): PhaseResult[Nothing] = {
    messageCollector.addErrorMessage(UnableToResolveModule(name), name.location())
    FailureResult(this)
  }
}

object ParsingContext {

  val defaultVersion = "1.0"

  /**
    * Resolves imported modules among the sdk's modules and then with the resolver, or through the
    * manager's proxy builders for identifiers with a loader; uses the sdk of the default version.
    */
  def apply(weaveResourceResolver: WeaveResourceResolver, proxyBuilderManager: ModuleProxyBuilderManager): ParsingContext = {
    val resolver = new ChainedWeaveResourceResolver(Seq(SdkWeaveResourceResolver, weaveResourceResolver))
    new ParsingContext(new DependencyParser(resolver, proxyBuilderManager), version = Some(defaultVersion))
  }

  def apply(resourceProvider: ResourceProvider): ParsingContext = new ParsingContext(resourceProvider = resourceProvider)

  def apply(resourceProvider: ResourceProvider, version: String): ParsingContext = new ParsingContext(resourceProvider = resourceProvider, version = Some(version))
}
