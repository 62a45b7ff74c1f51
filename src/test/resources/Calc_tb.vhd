library ieee;
use ieee.std_logic_1164.all;
use ieee.std_logic_arith.all;
use std.textio.all;

entity calc_tb is
end calc_tb;

architecture sim of calc_tb is
  signal clk, reset, done, req, busy : std_logic := '0';
  signal x, result : std_logic_vector(31 downto 0);
  signal b : std_logic_vector(7 downto 0);
begin
  clk <= not clk after 5 ns when done = '0';
  inst : entity work.Calc port map (clk, reset, calc_req => req, calc_busy => busy, calc_return => result,
    calc_x => x, calc_b => b);
  process
    variable l : line;
    procedure calc(xv, bv : integer) is
    begin
      x <= conv_std_logic_vector(xv, 32);
      b <= conv_std_logic_vector(bv, 8);
      req <= '1';
      wait until rising_edge(clk);
      req <= '0';
      wait until rising_edge(clk) and busy = '0';
      write(l, conv_integer(signed(result)));
      writeline(output, l);
    end procedure;
  begin
    reset <= '1';
    wait for 20 ns;
    reset <= '0';
    calc(5, -3);
    calc(0, 7);
    calc(0, -128);
    calc(-4, 100);
    calc(-70000, -1);
    done <= '1';
    wait;
  end process;
end sim;
