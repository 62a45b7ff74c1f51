-- Stand-in for the UDP sender core, for simulation. On start it prints one line
-- "udp_tx: <dest_ip> <dest_port> <words...>" in decimal, data_length words from its buffer.
library ieee;
use ieee.std_logic_1164.all;
use ieee.std_logic_arith.all;
use std.textio.all;

entity UDP_TX is
  port (clk, reset : in std_logic;
    busy : out std_logic;
    start : in std_logic;
    src_ip, src_port, dest_ip, dest_port, data_length : in std_logic_vector(31 downto 0);
    data_address : in std_logic_vector(9 downto 0);
    data_din : in std_logic_vector(31 downto 0);
    data_dout : out std_logic_vector(31 downto 0);
    data_we : in std_logic);
end UDP_TX;

architecture sim of UDP_TX is
  type mem_type is array (0 to 1023) of std_logic_vector(31 downto 0);
  signal mem : mem_type;
begin
  data_dout <= mem(conv_integer(unsigned(data_address)));
  busy <= '0';

  process (clk)
    variable l : line;
  begin
    if rising_edge(clk) then
      if data_we = '1' then
        mem(conv_integer(unsigned(data_address))) <= data_din;
      end if;
      if start = '1' then
        write(l, string'("udp_tx: "));
        write(l, conv_integer(signed(dest_ip)));
        write(l, ' ');
        write(l, conv_integer(signed(dest_port)));
        for i in 0 to conv_integer(signed(data_length)) - 1 loop
          write(l, ' ');
          write(l, conv_integer(signed(mem(i))));
        end loop;
        writeline(output, l);
      end if;
    end if;
  end process;
end sim;
