/*
 * Maps each regex metacharacter to the processor that parses it. RegexConvert looks up the first
 * remaining character here on every step. The processors shown keep no fields, so each single
 * instance is shared.
 */
package com.huawei.wsf.redos.processor;

import java.util.HashMap;
import java.util.Map;

/**
 * Processor的生成器
 */
public class ProcessorGenerator {
    /**
     * This map is filled once in the static block and only read afterwards. '^' and '$' share one
     * processor type, as do '*', '+' and '{'.
     */
    private static final Map<Character, Processor> PROCESSOR_MAP = new HashMap<>();

    static {
        PROCESSOR_MAP.put('\\', new BackslashProcessor());
        PROCESSOR_MAP.put('.', new DotProcessor());
        PROCESSOR_MAP.put('[', new LeftBracketProcessor());
        PROCESSOR_MAP.put('?', new OptionalProcessor());
        PROCESSOR_MAP.put('|', new OrProcessor());
        PROCESSOR_MAP.put('(', new GroupProcessor());
        PROCESSOR_MAP.put(')', new RightBracesProcessor());
        PROCESSOR_MAP.put('^', new AnchorProcessor());
        PROCESSOR_MAP.put('$', new AnchorProcessor());
        PROCESSOR_MAP.put('*', new RepeatProcessor());
        PROCESSOR_MAP.put('+', new RepeatProcessor());
        PROCESSOR_MAP.put('{', new RepeatProcessor());
    }

    /**
     * 获取字符对应的处理器，非特殊字符使用OtherProcessor
     *
     * @param ch 当前字符
     * @return 处理这个字符的处理器
     */
    public static Processor getProcessor(Character ch) {
        // Any character without an entry, such as a letter or digit, gets a new OtherProcessor,
        // which buffers it as a literal.
        return PROCESSOR_MAP.getOrDefault(ch, new OtherProcessor());
    }
}
