/*
 * Documents a function directive and renders its signature as the label. One code generator writes
 * the name, type parameters, parameters and return type, in that order, into a shared string
 * writer.
 */
package com.garletia.weave.docs

import com.garletia.weave.parser.ast.functions.FunctionNode
import com.garletia.weave.parser.ast.header.directives.FunctionDirectiveNode
import com.garletia.weave.codegen.{CodeGenerator, CodeGeneratorSettings, StringCodeWriter}

class FunctionDocModel(fd: FunctionDirectiveNode) extends DocModel(fd.variable.name, fd) {

  def label: String = {
    // The cast assumes the directive's literal is a function node; any other node throws
    // ClassCastException.
    val functionNode: FunctionNode = fd.literal.asInstanceOf[FunctionNode]
    val writer = new StringCodeWriter
    val generator = new CodeGenerator(writer, CodeGeneratorSettings())
    // Function name
    generator.generate(fd.variable)
    val typeParameters = functionNode.typeParameterList
    // Type parameters print as angle-bracketed, comma-separated text between the name and the
    // parameters, and only when present.
    if (typeParameters.isDefined) {
      writer.print("<").
        printForeachWithSeparator(", ", typeParameters.get.children)(node => {
          generator.generate(node)
        }).print(">")
    }
    generator.generate(functionNode.params)
    generator.generateTypeDeclaration(functionNode.returnType)
    writer.toString
  }
}
