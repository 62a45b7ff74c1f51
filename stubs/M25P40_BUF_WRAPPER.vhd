-- Stand-in for the M25P40 SPI flash core with its 256-byte buffer data, for simulation. Keeps
-- 512 KiB of flash (erased: 0xFF) and on req runs command: WRITE_ENABLE, READ_STATUS_REGISTER
-- (into data(0), bit 0 write in progress), READ_DATA_BYTES (length bytes from addr into data),
-- PAGE_PROGRAM (length bytes of data to addr) and SECTOR_ERASE (the 64 KiB around addr); program
-- and erase need write enable and leave write in progress set for some clocks.
library ieee;
use ieee.std_logic_1164.all;
use ieee.std_logic_arith.all;

entity M25P40_BUF_WRAPPER is
  port (clk, reset : in std_logic;
    command : in std_logic_vector(7 downto 0);
    addr, length : in std_logic_vector(31 downto 0);
    busy : out std_logic;
    req : in std_logic;
    data_address : in std_logic_vector(7 downto 0);
    data_din : in std_logic_vector(7 downto 0);
    data_dout : out std_logic_vector(7 downto 0);
    data_we : in std_logic);
end M25P40_BUF_WRAPPER;

architecture sim of M25P40_BUF_WRAPPER is
  type buf_type is array (0 to 255) of std_logic_vector(7 downto 0);
  signal data : buf_type;
begin
  data_dout <= data(conv_integer(unsigned(data_address)));

  process (clk)
    type flash_type is array (0 to 524287) of std_logic_vector(7 downto 0);
    variable flash : flash_type := (others => (others => '1'));
    variable wip : integer := 0;
    variable wel : boolean := false;
    variable a, n : integer;
  begin
    if rising_edge(clk) then
      busy <= '0';
      if wip > 0 then
        wip := wip - 1;
      end if;
      if reset = '1' then
        wip := 0;
        wel := false;
      elsif data_we = '1' then
        data(conv_integer(unsigned(data_address))) <= data_din;
      elsif req = '1' then
        busy <= '1';
        a := conv_integer(unsigned(addr(18 downto 0)));
        n := conv_integer(signed(length));
        case conv_integer(unsigned(command)) is
          when 16#06# =>
            wel := true;
          when 16#05# =>
            if wip > 0 then
              data(0) <= x"01";
            else
              data(0) <= x"00";
            end if;
          when 16#03# =>
            for i in 0 to n - 1 loop
              data(i) <= flash((a + i) mod 524288);
            end loop;
          when 16#02# =>
            if wel and wip = 0 then
              for i in 0 to n - 1 loop
                flash((a + i) mod 524288) := flash((a + i) mod 524288) and data(i);
              end loop;
              wip := 20;
            end if;
            wel := false;
          when 16#D8# =>
            if wel and wip = 0 then
              for i in a - a mod 65536 to a - a mod 65536 + 65535 loop
                flash(i) := x"FF";
              end loop;
              wip := 50;
            end if;
            wel := false;
          when others =>
            null;
        end case;
      end if;
    end if;
  end process;
end sim;
