/*
 * Loads a module by name and runs it through three phases (parsing, then scope-graph building,
 * then type checking), memoizing each phase's result per name identifier in this instance's maps.
 * Names that carry a loader are built by the matching proxy builder; other names are resolved to a
 * resource and parsed. If a resource does not parse as a module but does parse as a mapping, the
 * mapping is rewritten into a module that exposes `main` and `bind` functions taking a `context`
 * argument. Each later phase calls the earlier one, so asking for type checking also parses and
 * scope-checks the module.
 */
package com.garletia.weave.parser.phase

import com.garletia.weave.codegen.CodeGenerator
import com.garletia.weave.grammar.ValueSelectorOpId
import com.garletia.weave.module.ModuleProxyBuilderManager
import com.garletia.weave.parser.ast.functions._
import com.garletia.weave.parser.ast.header.directives._
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.operators.BinaryOpNode
import com.garletia.weave.parser.ast.selectors.NullSafeNode
import com.garletia.weave.parser.ast.structure._
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.parser.{MappingParser, MessageCollector, ModuleParser}
import com.garletia.weave.sdk.{WeaveResource, WeaveResourceResolver}

import scala.collection.mutable

class DependencyParser(weaveResourceResolver: WeaveResourceResolver, proxyBuilderManager: ModuleProxyBuilderManager) {

  /**
   * Filled only by parseResource, so modules built by a proxy loader are rebuilt on every call;
   * the other two maps hold the later phases' results for the same names.
   */
  private val localModulesNodeCache = mutable.Map[NameIdentifier, PhaseResult[ParsingResult[ModuleNode]]]()
  private val scopedGraphCache = mutable.Map[NameIdentifier, PhaseResult[ScopeGraphResult[ModuleNode]]]()
  private val typeCheckingCache = mutable.Map[NameIdentifier, PhaseResult[TypeCheckingResult[ModuleNode]]]()

  /**
   * Returns None when the loader name has no registered proxy builder, when that builder yields no
   * proxy, or when the resolver finds no resource for the name.
   */
  def parseModule(nameIdentifier: NameIdentifier, parentContext: ParsingContext): Option[PhaseResult[ParsingResult[ModuleNode]]] = {
    // The copy given to the library keeps its state apart from the caller's context.
    val libraryContext = parentContext.copy()
    nameIdentifier.loader match {
      case Some(loaderName) =>
        proxyBuilderManager.proxyBuilderByName(loaderName).flatMap(loader => {
          loader.buildProxy(nameIdentifier)
            .map(module => {
              SuccessResult(module, libraryContext)
            })
        })
      case None =>
        weaveResourceResolver.resolve(nameIdentifier)
          .map(resource => {
            parseResource(nameIdentifier, resource, libraryContext)
          })
    }
  }

  def scopeCheckModule(nameIdentifier: NameIdentifier, parentContext: ParsingContext): Option[PhaseResult[ScopeGraphResult[ModuleNode]]] = {
    val libraryContext = parentContext.copy()
    // The scope phase runs only on a successful parse, and its result is kept under the name
    // alone, so a later call with a different parent context gets the first stored result.
    parseModule(nameIdentifier, parentContext).map(_.onSuccess((parsingResult) => scopedGraphCache.getOrElseUpdate(nameIdentifier, new ScopeGraphPhase[ModuleNode]().call(parsingResult, libraryContext))))
  }

  def typeCheckModule(nameIdentifier: NameIdentifier, parentContext: ParsingContext): Option[PhaseResult[TypeCheckingResult[ModuleNode]]] = {
    val libraryContext = parentContext.copy()
    // The scope phase result is passed on to type checking only when it succeeded; as in scope
    // checking, the cached result is keyed by name only.
    scopeCheckModule(nameIdentifier, libraryContext).map(_.onSuccess((parsingResult) => typeCheckingCache.getOrElseUpdate(nameIdentifier, new TypeCheckingPhase[ModuleNode]().call(parsingResult, libraryContext))))
  }

  private def parseResource(nameIdentifier: NameIdentifier, resource: WeaveResource, parsingContext: ParsingContext): PhaseResult[ParsingResult[ModuleNode]] = {
    // getOrElseUpdate evaluates parserAsModule only when the name is absent, so each resolved
    // resource is parsed at most once per instance.
    localModulesNodeCache.getOrElseUpdate(nameIdentifier, parserAsModule(nameIdentifier, resource, parsingContext))
  }

  def parserAsModule(nameIdentifier: NameIdentifier, resource: WeaveResource, parsingContext: ParsingContext): PhaseResult[ParsingResult[ModuleNode]] = {
    // Each attempt gets its own MessageCollector, so messages from a failed attempt stay out of
    // the caller's collector unless they are merged below.
    val moduleParsingResult: PhaseResult[ParsingResult[ModuleNode]] = ModuleParser.parse(ModuleParser.canonicalAstPhase, resource, nameIdentifier)(parsingContext.copy(messageCollector = new MessageCollector))
    if (moduleParsingResult.hasErrors) {
      // Not a valid module: try to read it as a mapping exposed as a module
      val mappingAsModule: PhaseResult[ParsingResult[ModuleNode]] = mappingAsModuleNode(nameIdentifier, resource, parsingContext.copy(messageCollector = new MessageCollector))
      if (mappingAsModule.hasErrors) {
        // Both readings failed: only the module parse's messages are reported, and the mapping
        // attempt's messages are dropped.
        parsingContext.messageCollector.merge(moduleParsingResult.parsingContext.messageCollector)
        moduleParsingResult
      } else {
        mappingAsModule
      }
    } else {
      moduleParsingResult
    }
  }

  /**
   * Type, namespace and import directives are kept as they are. Input, var and function directives
   * are dropped from the header and rebuilt inside the generated `main` and `bind` bodies, which
   * are appended last.
   */
  def mappingAsModuleNode(nameIdentifier: NameIdentifier, resource: WeaveResource, parsingContext: ParsingContext): PhaseResult[ParsingResult[ModuleNode]] = {
    val parse: PhaseResult[ParsingResult[DocumentNode]] = MappingParser.parse(MappingParser.canonicalAstPhase, resource, nameIdentifier)(parsingContext)
    parse.map(result => {
      val documentNode = result.astNode
      val mainFunctionDirective = buildMainFunction(result, documentNode)
      val bindFunctionDirective = buildBindFunction(result, documentNode)
      val directives = documentNode.header.directives.collect {
        case typeDir: TypeDirective => typeDir
        case nsDir: NamespaceDirective => nsDir
        case importDir: ImportDirective => importDir
      } :+ mainFunctionDirective :+ bindFunctionDirective
      val node = ModuleNode(nameIdentifier, directives)
      println(CodeGenerator.generate(node))
      result.copy(astNode = node)
    })
  }

  /**
   * Builds `main(context)`, whose body first binds each input from `context`, then the mapping's
   * vars and functions in header order, then evaluates the mapping's root. For example, an input
   * named `payload` becomes `payload = context.payload`, wrapped in NullSafeNode.
   */
  def buildMainFunction(result: ParsingResult[DocumentNode], documentNode: DocumentNode): FunctionDirectiveNode = {
    val inputDirectives: Seq[InputDirective] = documentNode.header.directives.collect {
      case inputDirective: InputDirective => inputDirective
    }
    val inputVariables = inputDirectives.map((inputDirective: InputDirective) => {
      // NullSafeNode wraps the selector on `context`, so a missing or null context entry does not
      // end the call as a selector error.
      val valueSelector: NullSafeNode = NullSafeNode(BinaryOpNode(ValueSelectorOpId, VariableReferenceNode(NameIdentifier("context")), NameNode(StringNode(inputDirective.variable.name))))
      UsingVariableAssignment(inputDirective.variable, valueSelector)
    })
    val variablesAndFunctions: Seq[DirectiveNode] = result.astNode.header.directives.collect {
      case fd: FunctionDirectiveNode => fd
      case gd: VarDirective => gd
    }
    val variablesAndFunctionAsParameters: Seq[UsingVariableAssignment] = variablesAndFunctions.map {
      // A function directive is rebound as a variable holding its function literal, so later
      // bindings in the same using block can refer to it.
      case fd: FunctionDirectiveNode => UsingVariableAssignment(fd.variable, fd.literal)
      case gd: VarDirective => UsingVariableAssignment(gd.variable, gd.value)
    }
    val mainFunctionBody = UsingNode(UsingVariableAssignments(inputVariables), UsingNode(UsingVariableAssignments(variablesAndFunctionAsParameters), documentNode.root))
    val mainParameters = FunctionParameters(Seq(FunctionParameter(NameIdentifier("context"), None, None)))
    FunctionDirectiveNode(NameIdentifier("main"), FunctionNode(mainParameters, mainFunctionBody))
  }

  /**
   * Builds `bind(context)`. It binds inputs and declarations exactly as `main` does, but returns
   * an object instead of the root. That object maps each var and function name to its bound value,
   * in header order, with a final `main` key.
   */
  def buildBindFunction(result: ParsingResult[DocumentNode], documentNode: DocumentNode): FunctionDirectiveNode = {
    val inputDirectives: Seq[InputDirective] = documentNode.header.directives.collect {
      case inputDirective: InputDirective => inputDirective
    }
    val inputVariables = inputDirectives.map((inputDirective: InputDirective) => {
      val valueSelector: NullSafeNode = NullSafeNode(BinaryOpNode(ValueSelectorOpId, VariableReferenceNode(NameIdentifier("context")), NameNode(StringNode(inputDirective.variable.name))))
      UsingVariableAssignment(inputDirective.variable, valueSelector)
    })
    val variablesAndFunctions: Seq[DirectiveNode] = result.astNode.header.directives.collect {
      case fd: FunctionDirectiveNode => fd
      case gd: VarDirective => gd
    }
    val variablesAndFunctionAsKVP: Seq[KeyValuePairNode] = variablesAndFunctions.map {
      case fd: FunctionDirectiveNode => KeyValuePairNode(KeyNode(StringNode(fd.variable.name), None, None), VariableReferenceNode(fd.variable))
      case gd: VarDirective => KeyValuePairNode(KeyNode(StringNode(gd.variable.name), None, None), VariableReferenceNode(gd.variable))
    } :+ KeyValuePairNode(KeyNode(StringNode("main"), None, None), FunctionNode(FunctionParameters(Seq()), FunctionCallNode(VariableReferenceNode(NameIdentifier("main")), FunctionCallParametersNode(Seq(VariableReferenceNode(NameIdentifier("context")))))))
    val variablesAndFunctionAsParameters: Seq[UsingVariableAssignment] = variablesAndFunctions.map {
      case fd: FunctionDirectiveNode => UsingVariableAssignment(fd.variable, fd.literal)
      case gd: VarDirective => UsingVariableAssignment(gd.variable, gd.value)
    }
    val bindFunctionBody = UsingNode(UsingVariableAssignments(inputVariables), UsingNode(UsingVariableAssignments(variablesAndFunctionAsParameters), ObjectNode(variablesAndFunctionAsKVP)))
    val bindFunctionParameters = FunctionParameters(Seq(FunctionParameter(NameIdentifier("context"), None, None)))
    FunctionDirectiveNode(NameIdentifier("bind"), FunctionNode(bindFunctionParameters, bindFunctionBody))
  }
}
