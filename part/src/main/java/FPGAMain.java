/*
 * Runs an endless loop that receives one UDP request, reads its first three words as mode, flash
 * address and byte count, and sends one reply packet back to the sender. recv copies the packet
 * into recv_buf and keeps its addresses and ports. read_data and write_data move data between
 * these word buffers and the flash interface's byte buffer. send swaps source and destination when
 * it replies. A read replies with the data words, and the other modes reply with one status word.
 */
import net.cydelix.javarock.rt.auto;
import net.cydelix.javarock.rt.javarockhdl;

/*
 * FPGAMain
 *
 * top module
 * programming device between user PC(UDP) and flash ROM (M25P40 with SPI)
 *
 * UDP packet format
 *  UDP Header
 *    32bit Mode
 *      1              : READ
 *      2              : WRITE (programming)
 *      3              : ERASE
 *    32bit Address
 *    32bit Data Length (bytes)
 *    32bit x Data Length / 4
 *      programming mode : Data
 *
 */
@javarockhdl
public class FPGAMain {
  private final M25P40IF storage = new M25P40IF();
  private final UDP_TX udp_tx = new UDP_TX();
  private final UDP_RX udp_rx = new UDP_RX();

  /**
   * Addresses and ports of the last received packet, kept so send can answer its origin.
   */
  private int src_ip, src_port, dest_ip, dest_port, data_length;

  private int recv_buf[] = new int[1024];
  private int send_buf[] = new int[1024];

  // operation mode
  public static final int COMMAND_READ = 1;
  public static final int COMMAND_WRITE = 2;
  public static final int COMMAND_ERASE = 3;

  private void recv() {
    // Busy-waits until the receiver holds a packet; read_flag stays set while its fields are
    // copied out.
    while (!udp_rx.valid)
      ;
    udp_rx.read_flag = true;
    src_ip = udp_rx.src_ip;
    src_port = udp_rx.src_port;
    dest_ip = udp_rx.dest_ip;
    dest_port = udp_rx.dest_port;
    data_length = udp_rx.data_length;
    // Caps the copy at 1024 entries, the size of recv_buf, so a longer packet is truncated.
    if (data_length > 1024) {
      data_length = 1024;
    }
    for (int i = 0; i < data_length; i++) {
      int data = udp_rx.data[i];
      recv_buf[i] = data;
    }
    udp_rx.read_flag = false;
  }

  private void send(int data_length) {
    udp_tx.dest_ip = src_ip;
    udp_tx.dest_port = src_port;
    udp_tx.src_ip = dest_ip;
    udp_tx.src_port = dest_port;
    udp_tx.data_length = data_length;

    for (int i = 0; i < data_length; i++) {
      udp_tx.data[i] = send_buf[i];
    }
    // The data is loaded before waiting on busy; start is then pulsed high and low to launch one
    // transmission.
    while (udp_tx.busy)
      ;
    udp_tx.start = true;
    udp_tx.start = false;
  }

  private int read_data(int addr, int length) {
    int max_length = length;
    if (max_length > 256) {
      max_length = 256;
    }
    // round up to a multiple of 4 bytes
    if ((max_length & 3) != 0) {
      // Rounds the byte count up to whole words, e.g. 5 gives (5 & 0x1fc) + 4 = 8; after the 256
      // cap the mask keeps every bit that matters.
      max_length = (max_length & 0x1fc) + 4;
    }

    storage.read_bytes(addr, max_length);

    for (int i = 0; i < max_length; i += 4) {
      byte data0 = storage.buf_read(i + 0);
      byte data1 = storage.buf_read(i + 1);
      byte data2 = storage.buf_read(i + 2);
      byte data3 = storage.buf_read(i + 3);

      // Packs four flash bytes into one word, most significant first; each mask strips the byte's
      // sign extension.
      send_buf[i >> 2] = ((data0 << 24) & 0xff000000) + ((data1 << 16) & 0xff0000) + ((data2 << 8) & 0xff00) + ((data3 << 0) & 0xff);
    }

    // Returns the reply length in words, e.g. 256 bytes give 64.
    return max_length >> 2;
  }

  private int write_data(int addr, int length) {
    int max_length = length;
    if (max_length > 256) {
      max_length = 256;
    }
    // round up to a multiple of 4 bytes
    if ((max_length & 3) != 0) {
      max_length = (max_length & 0x1fc) + 4;
    }

    for (int i = 0; i < (max_length >> 2); i++) {
      // The offset of 3 skips the mode, address and length header words; each word is split into
      // bytes, high byte first.
      int data = recv_buf[i + 3];
      storage.buf_write((i << 2) + 0, (byte) ((data >> 24) & 0xff));
      storage.buf_write((i << 2) + 1, (byte) ((data >> 16) & 0xff));
      storage.buf_write((i << 2) + 2, (byte) ((data >> 8) & 0xff));
      storage.buf_write((i << 2) + 3, (byte) ((data >> 0) & 0xff));
    }
    storage.page_program(addr, max_length);

    return max_length;
  }

  @auto
  public void main() {
    while (true) {
      int length;
      recv();

      int mode = recv_buf[0];
      int addr = recv_buf[1];
      int data_length = recv_buf[2];

      switch (mode) {
      case COMMAND_READ:
        length = read_data(addr, data_length);
        break;
      case COMMAND_WRITE:
        length = write_data(addr, data_length);
        // The reply carries the rounded number of bytes programmed.
        send_buf[0] = length;
        length = 1;
        break;
      case COMMAND_ERASE:
        storage.sector_erase(addr);
        length = 1;
        send_buf[0] = 1;
        break;
      default:
        length = 1;
        // Unknown modes answer with -1.
        send_buf[0] = -1;
      }
      send(length);
    }
  }
}
