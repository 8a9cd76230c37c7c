package net.pellenia.client.protocol;

import java.util.List;

/** Slot topology and node layout of the 54-slot talent tree menu. */
public final class TalentGraph {
  private TalentGraph() {}
  public static final List<Integer> NODES=List.of(10,12,14,16,29,31,33,40);
  public static final List<Integer> CONNECTORS=List.of(19,20,21,22,23,24,25,38,39,41,42);
  public record Edge(int from,int to){}
  /**
   * Edge ends are indexes into NODES, not slots: 0-3 form the top row, 4-6 the middle row and 7
   * the bottom, so Edge(0,4) joins slot 10 to slot 29.
   */
  public static final List<Edge> EDGES=List.of(new Edge(0,4),new Edge(1,4),new Edge(1,5),new Edge(2,5),new Edge(2,6),new Edge(3,6),new Edge(4,7),new Edge(5,7),new Edge(6,7));
  /**
   * All three must hold, so another 54-slot menu or a differently titled holder is rejected.
   */
  public static boolean matches(String className,String title,int size){return className.endsWith("MenuManager$MenuHolder")&&title.endsWith(" Talent Tree")&&size==54;}
  /** Box of the given node: rows of four, three and one, each row centred within width. */
  public static MenuLayout.Box node(int ordinal,int width){if(ordinal<0||ordinal>7)throw new IndexOutOfBoundsException(ordinal);int row=ordinal<4?0:ordinal<7?1:2;int columns=row==0?4:row==1?3:1;int column=row==0?ordinal:row==1?ordinal-4:0;int cell=row==0?(width-52)/4:row==1?(width-44)/3:200;int span=columns*cell+(columns-1)*8;return new MenuLayout.Box((width-span)/2+column*(cell+8),96+row*76,cell,52);}
}
