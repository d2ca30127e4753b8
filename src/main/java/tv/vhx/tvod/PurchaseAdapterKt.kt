package tv.vhx.tvod
