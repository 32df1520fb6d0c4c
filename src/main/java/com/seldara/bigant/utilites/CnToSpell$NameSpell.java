package com.seldara.bigant.utilites;
