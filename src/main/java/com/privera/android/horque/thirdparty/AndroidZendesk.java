package com.privera.android.horque.thirdparty;

// All behaviour lives in AndroidZendeskImpl
public class AndroidZendesk extends AndroidZendeskImpl
{
}
