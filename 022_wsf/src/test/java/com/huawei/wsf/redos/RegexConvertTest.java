/*
 * Checks how RegexConvert turns a pattern into a RegExp through four outputs: the string lengths
 * from counts(), single-character results from matchAt, the strings that derive produces, and
 * syntax errors. The length figures show that unbounded repeats stop at 45 repetitions.
 */
package com.huawei.wsf.redos;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.huawei.wsf.redos.processor.RegexConvert;
import com.huawei.wsf.redos.regexp.RegExp;
import com.huawei.wsf.redos.strategy.RepeatStrategy;

import java.util.Collections;
import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.Test;

class RegexConvertTest {
    @Test
    void quantifierBindsToLastCharacterWithItsBounds() {
        assertThat(new RegexConvert("ab{2,3}c").convert(0).counts()).containsExactlyInAnyOrder(4, 5);
        // Lazy + still gives a followed by one to 45 b's, so lengths run from 2 to 46 and are
        // never 1.
        assertThat(new RegexConvert("ab+?").convert(0).counts()).contains(2, 46).doesNotContain(1);
    }

    @Test
    void unboundedRepeatOfGroupIsCutAtRepetitionSize() {
        // Zero to 45 copies of the two-letter group give lengths 0, 2 and so on up to 90.
        assertThat(new RegexConvert("(ab)*").convert(0).counts()).contains(0, 2, 90);
        // The cap of 45 limits the total count, not the count added to the minimum of 3.
        assertThat(Collections.max(new RegexConvert("x{3,}").convert(0).counts())).isEqualTo(45);
    }

    @Test
    void optionalKeepsTheLiteralsBeforeIt() {
        assertThat(new RegexConvert("abc?").convert(0).counts()).containsExactlyInAnyOrder(2, 3);
    }

    @Test
    void negatedClassWithPredefinedClassExcludesIt() {
        RegExp exp = new RegexConvert("[^\\d]").convert(0);
        assertThat(exp.matchAt(0, '5')).isEqualTo(RegExp.Match.NO_MATCH);
        assertThat(exp.matchAt(0, 'x')).isEqualTo(RegExp.Match.MATCH);
    }

    @Test
    void whiteSpaceClassMatchesWhiteSpace() {
        assertThat(new RegexConvert("\\s").convert(0).matchAt(0, ' ')).isEqualTo(RegExp.Match.MATCH);
    }

    @Test
    void negatedWideNonAsciiRangeDerivesEveryCodeFrom33To127() {
        // Codes 33 to 127 inclusive are 95 characters, and none of them falls in the excluded
        // range.
        assertThat(new RegexConvert("[^\u0100-\u01ff]").convert(0).derive(new RepeatStrategy(10, 100)).size())
            .isEqualTo(95);
    }

    @Test
    void malformedRepetitionIsSyntaxError() {
        assertThatThrownBy(() -> new RegexConvert("a{2").convert(0)).isInstanceOf(PatternSyntaxException.class);
        assertThatThrownBy(() -> new RegexConvert("a{x}").convert(0)).isInstanceOf(PatternSyntaxException.class);
        assertThatThrownBy(() -> new RegexConvert("*a").convert(0)).isInstanceOf(PatternSyntaxException.class);
    }
}
