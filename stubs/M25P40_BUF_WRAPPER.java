/*
 * Stand-in for the M25P40 SPI flash core with its 256-byte buffer: its Java side, the fields
 * M25P40IF uses. The core itself is M25P40_BUF_WRAPPER.vhd.
 */
public class M25P40_BUF_WRAPPER {
  public byte command;
  public int addr, length;
  public boolean busy, req;
  public byte data[] = new byte[256];
}
