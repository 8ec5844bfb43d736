package cn.m4399.operate;

import java.util.ArrayList;

/** 内置的日期范围（"yyyy-MM-dd&yyyy-MM-dd"）；目前没有。 */
final class BuiltinDateRanges extends ArrayList<String> {
}
