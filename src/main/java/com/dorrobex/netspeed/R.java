package com.dorrobex.netspeed;

public final class R {
    private R() {}
}
