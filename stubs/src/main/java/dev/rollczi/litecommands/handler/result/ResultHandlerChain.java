// Stand-in for LiteCommands: the chain of result handlers, handed to an invalid-usage handler.
package dev.rollczi.litecommands.handler.result;

public interface ResultHandlerChain<SENDER> {
}
