library ieee;
use ieee.std_logic_1164.all;
use ieee.std_logic_arith.all;
use std.textio.all;

entity counter_tb is
end counter_tb;

architecture sim of counter_tb is
  signal clk, reset, done, get_req, get_busy, ping_req, ping_busy : std_logic := '0';
  signal count : std_logic_vector(31 downto 0);
begin
  clk <= not clk after 5 ns when done = '0';
  inst : entity work.Counter port map (clk, reset, get_req => get_req, get_busy => get_busy, get_return => count,
    ping_req => ping_req, ping_busy => ping_busy);
  process
    variable l : line;
    procedure get is
    begin
      get_req <= '1';
      wait until rising_edge(clk);
      get_req <= '0';
      wait until rising_edge(clk) and get_busy = '0';
      write(l, conv_integer(signed(count)));
      writeline(output, l);
    end procedure;
    procedure ping is
    begin
      ping_req <= '1';
      wait until rising_edge(clk);
      ping_req <= '0';
      wait until rising_edge(clk) and ping_busy = '0';
      wait for 500 ns;
    end procedure;
  begin
    reset <= '1';
    wait for 20 ns;
    reset <= '0';
    get;
    ping;
    get;
    ping;
    ping;
    get;
    done <= '1';
    wait;
  end process;
end sim;
