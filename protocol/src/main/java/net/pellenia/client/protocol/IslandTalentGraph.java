/*
 * Describes the island talent menu as a fixed tree: NODES gives the slot of each node index, EDGES
 * joins those indexes, and node() turns an index into a box for a given width. matches decides
 * whether a menu is this one, and lightsAt gives the rank threshold for an edge's source node.
 */
package net.pellenia.client.protocol;

import java.util.List;

/** Slot topology and node layout of the 54-slot island talent menu. */
public final class IslandTalentGraph {
  private IslandTalentGraph() {}
  /**
   * The list position is the node index that EDGES, lightsAt and node() use, so reordering the
   * slots changes all three.
   */
  public static final List<Integer> NODES=List.of(4,20,22,24,38,40,42);
  public static final List<Integer> CONNECTORS=List.of(11,12,13,14,15,29,31,33);
  /**
   * Edge ends are indexes into NODES: 0 is the root, 1-3 the middle row and 4-6 the bottom, each
   * below its own branch, so Edge(1,4) joins slot 20 to slot 38.
   */
  public static final List<TalentGraph.Edge> EDGES=List.of(new TalentGraph.Edge(0,1),new TalentGraph.Edge(0,2),new TalentGraph.Edge(0,3),new TalentGraph.Edge(1,4),new TalentGraph.Edge(2,5),new TalentGraph.Edge(3,6));
  /**
   * All three must hold, so another 54-slot menu or a differently titled holder is rejected.
   */
  public static boolean matches(String className,String title,int size){return className.endsWith("MenuManager$MenuHolder")&&title.endsWith(" Island Talents")&&size==54;}
  /** Rank the node at this index needs before its outgoing edges light: 1 for the root, 2 for a branch. */
  public static int lightsAt(int fromNodeIndex){return fromNodeIndex==0?1:2;}
  /** Box of the given node: the root centred on top, then two rows of three, each centred within width. */
  public static MenuLayout.Box node(int index,int width){int row=index==0?0:index<4?1:2;int cell=row==0?200:(width-44)/3;int span=row==0?cell:3*cell+16;int column=row==0?0:(index-1)%3;return new MenuLayout.Box((width-span)/2+column*(cell+8),96+row*76,cell,52);}
}
