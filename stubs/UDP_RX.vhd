-- Stand-in for the UDP receiver core, for simulation. Reads packets from standard input, one
-- line of decimal 32-bit words each, and offers each as sent from 127.0.0.1 port 5000 to
-- 127.0.0.1 port 6000: valid rises; after read_flag rises and falls the next packet is read.
-- Ends the simulation 20000 clocks after the input ends.
library ieee;
use ieee.std_logic_1164.all;
use ieee.std_logic_arith.all;
use std.textio.all;

entity UDP_RX is
  port (clk, reset : in std_logic;
    valid : out std_logic;
    read_flag : in std_logic;
    src_ip, src_port, dest_ip, dest_port, data_length : out std_logic_vector(31 downto 0);
    data_address : in std_logic_vector(9 downto 0);
    data_din : in std_logic_vector(31 downto 0);
    data_dout : out std_logic_vector(31 downto 0);
    data_we : in std_logic);
end UDP_RX;

architecture sim of UDP_RX is
  type mem_type is array (0 to 1023) of std_logic_vector(31 downto 0);
  signal mem : mem_type;
begin
  data_dout <= mem(conv_integer(unsigned(data_address)));
  src_ip <= conv_std_logic_vector(2130706433, 32);
  dest_ip <= conv_std_logic_vector(2130706433, 32);
  src_port <= conv_std_logic_vector(5000, 32);
  dest_port <= conv_std_logic_vector(6000, 32);

  process
    variable l : line;
    variable v, n : integer;
    variable good : boolean;
  begin
    valid <= '0';
    wait until rising_edge(clk) and reset = '0';
    while not endfile(input) loop
      readline(input, l);
      n := 0;
      loop
        read(l, v, good);
        exit when not good;
        mem(n) <= conv_std_logic_vector(v, 32);
        n := n + 1;
      end loop;
      if n > 0 then
        data_length <= conv_std_logic_vector(n, 32);
        valid <= '1';
        wait until rising_edge(clk) and read_flag = '1';
        valid <= '0';
        wait until rising_edge(clk) and read_flag = '0';
      end if;
    end loop;
    for i in 1 to 20000 loop
      wait until rising_edge(clk);
    end loop;
    std.env.finish;
  end process;
end sim;
