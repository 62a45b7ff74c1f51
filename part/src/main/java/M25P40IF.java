/*
 * M25P40IF
 *
 * interface from FPGAMain to SPI device
 *
 */
public class M25P40IF {
  /**
   * Device wrapper that holds the byte buffer shared by buf_read and buf_write and runs one
   * command for each req pulse.
   */
  private final M25P40_BUF_WRAPPER rom = new M25P40_BUF_WRAPPER();

  // COMMAND
  public static final int WRITE_ENABLE = 0x06;
  public static final int WRITE_DISABLE = 0x04;
  public static final int READ_IDENTIFICATION = 0x9f;
  public static final int READ_STATUS_REGISTER = 0x05;
  public static final int WRITE_STATUS_REGISTER = 0x01;
  public static final int READ_DATA_BYTES = 0x03;
  public static final int READ_DATA_BYTES_AT_HIGHER_SPEED = 0x0b;
  public static final int PAGE_PROGRAM = 0x02;
  public static final int SECTOR_ERASE = 0xd8;
  public static final int BULK_ERASE = 0xc7;
  public static final int DEEP_POWER_DOWN = 0xb9;
  public static final int RELEASE_FROM_DEEP_POWER_DOWN = 0xab;

  public void buf_write(int index, byte data) {
    rom.data[index] = data;
  }

  public byte buf_read(int index) {
    return rom.data[index];
  }

  private void emit_command(int command, int addr, int length) {
    rom.command = (byte) command;
    rom.addr = addr;
    rom.length = length;
    // Waits for any earlier command before pulsing req, then waits again so the command has
    // finished when this returns; callers can read rom.data right after.
    while (rom.busy)
      ;
    rom.req = true;
    rom.req = false;
    while (rom.busy)
      ;

  }

  // poll the status register until the write-in-progress bit clears
  private void wait_wip() {
    do {
      emit_command(READ_STATUS_REGISTER, 0, 0);
    } while ((rom.data[0] & 1) != 0);
  }

  public void sector_erase(int addr) {
    // Write enable is issued before each erase or program, and wait_wip then blocks until the
    // device finishes.
    emit_command(WRITE_ENABLE, 0, 0);
    emit_command(SECTOR_ERASE, addr, 0);
    wait_wip();
  }

  public void page_program(int addr, int length) {
    emit_command(WRITE_ENABLE, 0, 0);
    emit_command(PAGE_PROGRAM, addr, length);
    wait_wip();
  }

  public void read_bytes(int addr, int length) {
    // No status poll follows, because emit_command already waits for the transfer, which leaves
    // the bytes in the buffer for buf_read.
    emit_command(READ_DATA_BYTES, addr, length);
  }

}
