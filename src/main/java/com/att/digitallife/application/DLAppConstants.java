package com.att.digitallife.application;

public interface DLAppConstants {
}
