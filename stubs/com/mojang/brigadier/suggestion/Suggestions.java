// Stand-in for Brigadier's Suggestions: the texts offered for the end of a partial line, sorted.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
}
