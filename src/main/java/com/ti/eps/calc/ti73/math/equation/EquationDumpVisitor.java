/*
 * Prints a parse tree to standard output, one node per line using the node's toString, indented
 * one space per depth level. Every typed visit overload casts its node to SimpleNode and so
 * reaches the single generic visit. That method prints the node and then walks its children
 * through childrenAccept. The indent counter is the only state shared across these calls; the
 * symbol table and its accessors are not used while visiting.
 */
package com.ti.eps.calc.ti73.math.equation;

import java.util.Hashtable;
import java.util.Map;

class EquationDumpVisitor implements EquationParserVisitor
{
  /**
   * Current depth in spaces; it is zero at the root and is restored after each subtree.
   */
  private int indent = 0;
  /**
   * The default is an empty Hashtable; a Hashtable rejects null keys, so getValue(null) throws
   * NullPointerException while it is in place.
   */
  private Map<String, Number> symtab = new Hashtable<String, Number>();

  protected Number getValue(String theSymbol)
  {
    return symtab.get(theSymbol);
  }

  /**
   * Stores the caller's map itself, so later changes to that map show through getValue.
   */
  public void setSymbolTable(Map<String, Number> theSymTab)
  {
    symtab = theSymTab;
  }

  private String indentString()
  {
    StringBuffer ret = new StringBuffer();

    // Builds one space per level, so depth 2 gives two spaces.
    for (int i = 0; i < indent; i++)
      ret.append(" ");
    return ret.toString();
  }

  public Object visit(SimpleNode node, Object data)
  {
    // Example: a root ASTStart prints at depth 0, an ASTAdd under it with one space, and an
    // ASTNumber under that with two spaces as "Number: 3" when its text is 3.
    System.out.println(indentString() + node);

    // Incrementing before the children and decrementing after keeps siblings at the same depth; an
    // exception from a child leaves the counter one level higher.
    indent++;
    Object ret = node.childrenAccept(this, data);
    indent--;

    // Returns whatever childrenAccept produced, which Equation.dump turns into a string.
    return ret;
  }

  /**
   * The cast selects the generic overload; without it the call would resolve to this same method
   * and recurse until StackOverflowError. Every overload below follows the same pattern.
   */
  public Object visit(ASTStart node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAdd node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTSubtract node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTMult node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTDiv node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTIdentifier node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTNumber node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTSin node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTCos node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTTan node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAsin node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAcos node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAtan node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTSinh node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTCosh node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTTanh node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAsinh node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAcosh node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAtanh node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTSqrt node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTAbs node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTInt node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTNaturalLog node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTExp node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTLog node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTPower node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTNegative node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTRand node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTPI node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTe node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTTenToX node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTInverse node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTSquare node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  public Object visit(ASTParenExpression node, Object data)
  {
    return visit((SimpleNode)node, data);
  }

  /**
   * Fraction nodes get no special handling and print like any other node.
   */
  public Object visit(ASTFraction node, Object data)
  {
    return visit((SimpleNode)node, data);
  }
}
