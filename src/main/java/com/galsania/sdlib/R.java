package com.galsania.sdlib;

public final class R
{
    private R(){
    }
}
