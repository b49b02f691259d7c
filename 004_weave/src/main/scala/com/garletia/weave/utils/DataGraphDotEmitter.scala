/*
 * Turns a type graph into Graphviz DOT text. print opens a digraph and lists the top-level nodes.
 * It then wraps each subgraph in a numbered cluster holding that subgraph's nodes and edges, and
 * finishes with the top-level edges and a graph label made from the given code. Node ids come from
 * identity hashes, so an edge and its endpoint nodes agree without a lookup table. Labels have
 * double quotes swapped for single quotes so they cannot close a DOT string early.
 */
package com.garletia.weave.utils

import com.garletia.weave.codegen.StringCodeWriter
import com.garletia.weave.parser.ast.LiteralValueAstNode
import com.garletia.weave.parser.ast.operators.OpNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.ts.{Edge, TypeGraph, TypeNode}

object DataGraphDotEmitter {

  def print(graph: TypeGraph, code: String = "", name: String = "WeaveType") = {
    val writer = new StringCodeWriter()
    writer.println(s"digraph $name {")
    writer.indent()
    writer.println("  node [fixedsize=shape fontsize=10]")
    printNodes(writer, graph)
    // Clusters are named by position, cluster0, cluster1 and so on. The cluster prefix makes
    // Graphviz draw each one as a boxed group.
    graph.subGraphs.zipWithIndex.foreach {
      case (subGraph, index) =>
        writer.printIndent()
        writer.println(s"subgraph cluster$index {")
        writer.indent()
        writer.printIndent()
        writer.println("node [style=filled];")
        printNodes(writer, subGraph)
        printEdges(writer, subGraph)
        writer.dedent()
        writer.printIndent()
        writer.println("}")
    }
    printEdges(writer, graph)

    writer.printIndent()
    writer.println(s"""label="${code.replace('"', '\'')}";""");
    writer.dedent()
    writer.println("}")
    writer.codeContent()
  }

  def printEdges(writer: StringCodeWriter, graph: TypeGraph) = {
    graph.nodes.foreach(node => {
      // Edges are written from each node's outgoing list, so each edge is printed inside the graph
      // that holds its source node.
      node.outgoingEdges.foreach(edge => {
        writer.printIndent()
        writer.print(s"${id(edge.source)} -> ${id(edge.target)}")
        writer.println("[taillabel=\"" + label(edge).replace('"', '\'') + "\"" +
          " labeldistance=\"1\" fontname=\"times  italic\" fontsize = 10];")
      })
    })
  }

  def printNodes(writer: StringCodeWriter, graph: TypeGraph) = {
    graph.nodes.foreach(node => {
      writer.printIndent()
      writer.println(s"""${id(node)} [label="${label(node).replace('"', '\'')}"];""")
    })
  }

  def label(edge: Edge): String = {
    // An edge whose incoming type is not set is labelled Not Defined instead of being passed to
    // the type emitter.
    if (edge.incomingTypeDefined) {
      WeaveTypeEmitter.toString(edge.incomingType)
    } else {
      "Not Defined"
    }
  }

  def label(node: TypeNode): String = {
    val astNode = node.astNode
    astNode match {
      case op: OpNode => s"${astNode.getClass.getSimpleName}(${op.opId.name})"
      case v: NameIdentifier => s"${astNode.getClass.getSimpleName}(${v.name})"
      case v: LiteralValueAstNode =>
        s"${astNode.getClass.getSimpleName}(${v.literalValue})"
      case _ => astNode.getClass.getSimpleName
    }
  }

  def id(node: TypeNode): String = {
    // The id uses identity rather than equals, so two equal but distinct nodes still get separate
    // ids.
    Math.abs(System.identityHashCode(node)).toString
  }
}
