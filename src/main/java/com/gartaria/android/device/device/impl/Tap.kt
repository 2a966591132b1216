package com.gartaria.android.device.device.impl
