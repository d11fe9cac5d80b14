// Stand-in for LiteCommands: a parameter that takes the rest of the line, one word at least.
package dev.rollczi.litecommands.annotations.join;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Join {
    String value();
}
