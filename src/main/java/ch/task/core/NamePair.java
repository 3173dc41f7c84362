package ch.task.core;

final class NamePair {

  NamePair(String first, String second) {

    this.first = first;
    this.second = second;
  }

  String getSecond() {

    return second;
  }

  String getFirst() {

    return first;
  }

  private String first;
  private String second;
}
