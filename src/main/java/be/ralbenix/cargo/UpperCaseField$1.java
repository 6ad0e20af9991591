package be.ralbenix.cargo;
