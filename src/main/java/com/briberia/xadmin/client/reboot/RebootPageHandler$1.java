package com.briberia.xadmin.client.reboot;
