/*
 * Documentation model for a whole module. It scans the direct children of the document header, or
 * of the node itself when that node is not a document, for each directive kind. It turns
 * functions, variables, annotations, types and namespaces into their doc models, sorted by name,
 * and drops any directive carrying an Internal annotation. Functions are then grouped by name, so
 * that overloads share one entry.
 */
package com.garletia.weave.docs

import com.garletia.weave.parser.ast.structure.DocumentNode
import com.garletia.weave.parser.ast.header.directives.{AnnotationDirectiveNode, DirectiveNode, FunctionDirectiveNode, NamespaceDirective, TypeDirective, VarDirective}
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.ast.AstNode

class RootDocModel(nameIdentifier: String, astNode: AstNode) extends DocModel(nameIdentifier, astNode) {

  def localName() = {
    // Takes the last of the elements NameIdentifier splits the name into.
    new NameIdentifier(name).nameElements.last
  }

  def identifier() = {
    name
  }

  def functions: Array[FunctionDocModel] = {
    // Functions are sorted before filtering, unlike the other kinds, which gives the same result.
    getDirectiveWith(classOf[FunctionDirectiveNode]).sortBy { functionDirective =>
      functionDirective.variable.name
    }.filterNot {
      ad => ad.codeAnnotations.exists(cd => (cd.name.name == "Internal"))
    }.map {
      fd => new FunctionDocModel(fd)
    }.toArray
  }

  private def getDirectiveWith[T <: DirectiveNode](classType: Class[T]): Seq[T] = {
    this.collectDirectChildrenWith(getDirectivesContainer, classType)
  }

  def collectDirectChildrenWith[T <: AstNode](node: AstNode, classType: Class[T]): Seq[T] = {
    node.children.flatMap { child =>
      // isAssignableFrom also accepts subclasses of the requested type; only direct children are
      // checked, never deeper nodes.
      if (classType.isAssignableFrom(child.getClass)) {
        Some(classType.cast(child))
      } else {
        None
      }
    }
  }

  private def getDirectivesContainer: AstNode = {
    astNode match {
      case DocumentNode(header, _) => header
      case anythingElse => anythingElse
    }
  }

  /**
   * Builds the whole grouped list, including parsing every description, just to test whether it is
   * empty.
   */
  def hasFunctions(): Boolean = functionsByName.nonEmpty

  def functionsByName = {
    val functionsByName: Map[String, Array[FunctionDocModel]] = functions.groupBy(fd => fd.name)
    // Because sortBy is stable, entries end up ordered by their count of :: segments, and
    // alphabetically among entries with the same count.
    functionsByName.toSeq.sortBy(_._1).sortBy(value => value._1.split("::").length).map(value => {
      // Calls description() on each overload, which parses its doc and may print errors; the first
      // non-empty description becomes the short one.
      val descriptions = value._2.map(fd => fd.description())
      val shortDescription = descriptions.find(description => description.nonEmpty).getOrElse("")
      FunctionDefinition(value._1, value._2, shortDescription)
    }).toArray
  }

  def variables: Array[VariableDocModel] = {
    getDirectiveWith(classOf[VarDirective]).filterNot {
      ad => ad.codeAnnotations.exists(cd => (cd.name.name == "Internal"))
    }.sortBy { varDirective =>
      varDirective.variable.name
    }.map {
      vd => new VariableDocModel(vd)
    }.toArray
  }

  def annotations: Array[AnnotationDocModel] = {
    getDirectiveWith(classOf[AnnotationDirectiveNode]).filterNot {
      ad => ad.codeAnnotations.exists(cd => (cd.name.name == "Internal"))
    }.sortBy { annotationDirective =>
      annotationDirective.nameIdentifier.name
    }.map {
      vd => new AnnotationDocModel(vd)
    }.toArray
  }

  def types: Array[TypeDocModel] = {
    getDirectiveWith(classOf[TypeDirective]).filterNot {
      ad => ad.codeAnnotations.exists(cd => (cd.name.name == "Internal"))
    }.sortBy { typeDirective =>
      typeDirective.variable.name
    }.map {
      vd => new TypeDocModel(vd)
    }.toArray
  }

  def namespaces: Array[NamespaceDocModel] = {
    getDirectiveWith(classOf[NamespaceDirective]).filterNot {
      ad => ad.codeAnnotations.exists(cd => (cd.name.name == "Internal"))
    }.sortBy { namespaceDirective =>
      namespaceDirective.prefix.name
    }.map {
      vd => new NamespaceDocModel(vd)
    }.toArray
  }

}
