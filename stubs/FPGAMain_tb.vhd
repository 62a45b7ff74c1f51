-- Test bench standing in for the board: gives FPGAMain its clock and reset. The cores stand in
-- for the rest (UDP_RX.vhd ends the simulation).
library ieee;
use ieee.std_logic_1164.all;

entity FPGAMain_tb is
end FPGAMain_tb;

architecture sim of FPGAMain_tb is
  signal clk : std_logic := '0';
  signal reset : std_logic := '1';
begin
  clk <= not clk after 5 ns;
  reset <= '0' after 50 ns;
  inst : entity work.FPGAMain port map (clk, reset);
end sim;
