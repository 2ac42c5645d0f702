/*
 * Stores four untyped fields whose meaning depends on the constructor. They can hold a graph's
 * pool, edge map, result list and visiting set, four context-derived objects, four views, or an
 * exception summary with a nested summary for its cause. Only the graph form works with visit.
 * visit casts edges to a map from each node to its list of successor nodes and builds a post-order
 * in which each node follows everything it reaches.
 */
package app.graph

import android.content.Context
import android.os.Build
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import java.util.ArrayList
import java.util.HashSet

import k2.h_2
import k2.k_2
import k2.m_2

import n0.d_2

import r.i_2

/**
 * Holds four values. Built without arguments it is a graph whose nodes [visit] orders depth-first,
 * each node after the nodes it points to.
 */
class DependencyGraph {
   @JvmField val nodePool: Any?
   @JvmField val edges: Any?
   @JvmField val sorted: Any?
   @JvmField val visiting: Any?

   constructor() {
      this.nodePool = d_2(10)
      // Maps each node to its outgoing nodes; a node missing from the map has no edges.
      this.edges = i_2<Any?, ArrayList<Any?>>()
      this.sorted = ArrayList<Any?>()
      this.visiting = HashSet<Any?>()
   }

   constructor(context: Context, provider: p2.b_2?) {
      val kindZero = k2.a_2(context.applicationContext, provider, 0)
      val contextBound = k2.c_2(context.applicationContext, provider)
      val applicationContext = context.applicationContext
      // API 24 and later use k_2, and older versions use m_2.
      val versionSpecific: h_2 = if (Build.VERSION.SDK_INT >= 24) {
         k_2(applicationContext, provider)
      } else {
         m_2(applicationContext, provider)
      }
      val kindOne = k2.a_2(context.applicationContext, provider, 1)
      this.nodePool = kindZero
      this.edges = contextBound
      this.sorted = versionSpecific
      this.visiting = kindOne
   }

   constructor(root: ConstraintLayout?, layout: ConstraintLayout?, firstText: TextView?, secondText: TextView?) {
      this.nodePool = root
      this.edges = layout
      this.sorted = firstText
      this.visiting = secondText
   }

   constructor(throwable: Throwable, trimmer: p5.c_2) {
      this.nodePool = throwable.localizedMessage
      this.edges = throwable.javaClass.name
      this.sorted = trimmer.b(throwable.stackTrace)
      val cause = throwable.cause
      // Builds one nested instance per cause, down the chain until cause is null.
      this.visiting = if (cause != null) DependencyGraph(cause, trimmer) else null
   }

   /** Adds [node] to [result] after every node reachable from it; [marked] holds the nodes on the current path. */
   fun visit(node: Any?, result: ArrayList<Any?>, marked: HashSet<Any?>) {
      // A node already placed is skipped, so a node reached along several paths is added only
      // once.
      if (result.contains(node)) {
         return
      }
      // Meeting a node that is still on the current path means a cycle: with A->B and B->A, the
      // second visit to A throws.
      if (marked.contains(node)) {
         throw RuntimeException("This graph contains cyclic dependencies")
      }
      marked.add(node)
      @Suppress("UNCHECKED_CAST")
      val outgoing = (this.edges as i_2<Any?, ArrayList<Any?>>).getOrDefault(node, null)
      if (outgoing != null) {
         val size = outgoing.size
         for (i in 0 until size) {
            this.visit(outgoing[i], result, marked)
         }
      }
      marked.remove(node)
      // Each node is added after its successors, so edges A->B and B->C yield [C, B, A].
      result.add(node)
   }
}
