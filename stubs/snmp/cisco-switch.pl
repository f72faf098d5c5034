#!/usr/bin/perl
# Stand-in for a Cisco switch's CISCO-CDP-MIB and ENTITY-MIB, which Debian's snmpd does not serve.
# snmpd's "pass" runs it as: perl cisco-switch.pl ROOT -g|-n|-s OID [TYPE VALUE]
# It answers get (-g) and getnext (-n) from cisco-switch.data beside it (lines "OID TYPE VALUE"),
# keeping only the OIDs under ROOT; set (-s) is refused, the data being read-only.
use strict;
use warnings;
use File::Basename;

my ($root, $op, $oid) = @ARGV;
if ($op eq '-s') { print "not-writable\n"; exit 0; }

# numeric comparison of two dotted OIDs, arc by arc
sub oidcmp {
    my @a = grep { length } split /\./, $_[0];
    my @b = grep { length } split /\./, $_[1];
    while (@a && @b) {
        my $c = shift(@a) <=> shift(@b);
        return $c if $c;
    }
    return @a <=> @b;
}

my %data;
open(my $fh, '<', dirname($0) . '/cisco-switch.data') or die "cisco-switch.data: $!";
while (my $line = <$fh>) {
    next if $line =~ /^\s*(#|$)/;
    chomp $line;
    my ($o, $type, $value) = split(' ', $line, 3);
    $data{$o} = [$type, $value // ''] if index("$o.", "$root.") == 0;
}
close $fh;

my $found;
if ($op eq '-g') {
    $found = $oid if exists $data{$oid};
} elsif ($op eq '-n') {
    ($found) = grep { oidcmp($_, $oid) > 0 } sort { oidcmp($a, $b) } keys %data;
}
print "$found\n$data{$found}[0]\n$data{$found}[1]\n" if defined $found;
