/*
 * Stand-in for the UDP receiver core: its Java side, the fields FPGAMain uses. The core itself
 * is UDP_RX.vhd.
 */
public class UDP_RX {
  public boolean valid, read_flag;
  public int src_ip, src_port, dest_ip, dest_port, data_length;
  public int data[] = new int[1024];
}
