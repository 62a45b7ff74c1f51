/*
 * Common operations of VHDL model nodes: connecting, linking, emitting indented text.
 */
package net.cydelix.javarock.model.vhdl;

import java.io.PrintWriter;

public interface VHDLItem {
	
	public void connect();
	public void link();
	public void generate(PrintWriter out, int offset);

}
