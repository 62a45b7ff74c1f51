/*
 * Stand-in for the UDP sender core: its Java side, the fields FPGAMain uses. The core itself
 * is UDP_TX.vhd.
 */
public class UDP_TX {
  public boolean busy, start;
  public int src_ip, src_port, dest_ip, dest_port, data_length;
  public int data[] = new int[1024];
}
