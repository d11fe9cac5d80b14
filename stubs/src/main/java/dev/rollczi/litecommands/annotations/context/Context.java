// Stand-in for LiteCommands: a parameter filled from who runs the command (a Player needs a player).
package dev.rollczi.litecommands.annotations.context;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Context {}
